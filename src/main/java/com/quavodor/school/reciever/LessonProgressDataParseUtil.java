package com.quavodor.school.reciever;

import android.content.Context;

import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.constants.CommonConstants;
import com.quavodor.school.common.InitApiCallResult;
import com.quavodor.school.common.MLog;
import com.quavodor.school.data.LessonProgressDataNew;
import com.quavodor.school.db.LessonProgressDao;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LessonProgressDataParseUtil {


    private Context context;
    private String subjectId;
    private String textbookId;
    private String chapterId;
    private String lessionId;
    public InitApiCallResult parseLessionProgressData(String lessonStatusResponse,Context context){


        List<LessonProgressDataNew> lessonProgressDataList=new ArrayList<>();
        CommonConstants.API_CALL_RESULT code = CommonConstants.API_CALL_RESULT.FAILED;
        String totalErrorMessage="";
        this.context=context;

        try {
                final JSONObject lessonStatusObject = new JSONObject(lessonStatusResponse);
                 if((lessonStatusObject.has("status") && lessonStatusObject.getString("status").equals("0")) || lessonStatusObject.has("error")) {
                     MLog.e("DEBUG123-","lessonStatusObject"+lessonStatusObject);
                     JSONObject errorJsonObject=lessonStatusObject.getJSONObject("error");
                     String message=errorJsonObject.optString("message");
                        int errCode = errorJsonObject.optInt("code");
                        code = CommonConstants.API_CALL_RESULT.getValue(errCode);
                        totalErrorMessage=message;

                     }else{
                    lessonStatusObject.keys();
                    JSONObject dataJsonObject=lessonStatusObject.getJSONObject("data");
                    JSONObject subjectContentJsonObject=dataJsonObject.getJSONObject("subject_progress");
                    NewProfileData newProfileData= QuavodorApplication.getInstance().getNewProfileData();
                    JSONArray subjectArray=subjectContentJsonObject.getJSONArray(newProfileData.getBoardId()+"-"+newProfileData.getGradeId());
                    for(int i=0;i<subjectArray.length();i++)
                    {
                        JSONObject subjectObject=subjectArray.getJSONObject(i);
                        subjectId=subjectObject.optString("subject_id");
                        JSONArray latestActivity=subjectObject.getJSONArray("latest_activity");
                        for(int j=0;j<latestActivity.length();j++)
                        {
                            JSONObject latestObject=latestActivity.getJSONObject(j);
                            textbookId=latestObject.optString("textbook_id");
                            JSONArray chapterWiseActivity=latestObject.getJSONArray("chapter_wise_activity");
                            for(int k=0;k<chapterWiseActivity.length();k++)
                            {
                                JSONObject chapterObject=chapterWiseActivity.getJSONObject(k);
                                chapterId=chapterObject.optString("chapter_id");
                                JSONArray topicWiseActivity=chapterObject.getJSONArray("topic_wise_activity");
                                for(int l=0;l<topicWiseActivity.length();l++)
                                {
                                    JSONObject topicOject=topicWiseActivity.getJSONObject(l);
                                    lessionId=topicOject.optString("topic_id");
                                    if((!lessionId.equals("(null)")) && (!subjectId.equals("(null)")) && (!textbookId.equals("(null)")) && (!chapterId.equals("(null)")) &&
                                            (!topicOject.optString("is_done").equals("(null)"))) {
                                        LessonProgressDataNew lessonProgressData = new LessonProgressDataNew();
                                        lessonProgressData.setLessonId(Integer.parseInt(lessionId));
                                        lessonProgressData.setChapterId(Integer.parseInt(chapterId));
                                        lessonProgressData.setTextbookId(Integer.parseInt(textbookId));
                                        lessonProgressData.setSubjectId(Integer.parseInt(subjectId));
                                        lessonProgressData.setStatus(topicOject.optInt("is_done"));
                                        lessonProgressDataList.add(lessonProgressData);
                                    }
                                }
                            }
                        }
                    }
                     MLog.e("DEBUG123-","chapterid id:::9898::::::::"+lessonProgressDataList.size());
                     LessonProgressDao lessonProgressDao=new LessonProgressDao();
                     lessonProgressDao.persistLessonProgress(lessonProgressDataList);
                     code = CommonConstants.API_CALL_RESULT.SUCCESS;
                }

        }catch (JSONException ex) {
                ex.printStackTrace();
                code = CommonConstants.API_CALL_RESULT.USER_PARAM_PARSING_FAILURE;
                totalErrorMessage="Sorry! Something went wrong. Please try again later.";
        }catch (NumberFormatException ex){
                ex.printStackTrace();
                code = CommonConstants.API_CALL_RESULT.USER_PARAM_PARSING_FAILURE;
                totalErrorMessage="Sorry! Something went wrong. Please try again later.";

        }catch (ClassCastException ex){
                ex.printStackTrace();
                code = CommonConstants.API_CALL_RESULT.USER_PARAM_PARSING_FAILURE;
                totalErrorMessage="Sorry! Something went wrong. Please try again later.";

        }catch (Exception ex ){
                ex.printStackTrace();
                code = CommonConstants.API_CALL_RESULT.USER_PARAM_PARSING_FAILURE;
                totalErrorMessage="Sorry! Something went wrong. Please try again later.";

         }



        return new InitApiCallResult(code,totalErrorMessage);

    }
}

/*
 * Builds the offer endpoints for the logged-in user and hands them to the inherited request
 * methods. checkNuuOffer sends a GET that carries the IMEI in the query string. activateFreeTrial
 * POSTs the IMEI and the chosen courses as form parameters. Both methods read the user id from the
 * application singleton at call time and pass the caller's request tag through, so the response
 * can be matched to the right parser branch.
 */
package com.quavodor.school.modules.nuu_mobile.model.manager;

import com.j256.ormlite.dao.Dao;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.model.manager.Manager;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.modules.account.model.data.CourseData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NuuMobileManager extends Manager {

    /**
     * checkNuuOffer fills the <UID> and <IMEI> placeholders by plain string replacement. The
     * activation URL has no <IMEI> slot because there the IMEI travels in the POST body.
     */
    private static final String IMEI_VERIFICATION_URL
            = "https://www.study-portal.example/mobileapi/unlock_content/<UID>?entity=imei&value=<IMEI>&version=2";
    private static final String FREE_TRIAL_ACTIVATION_URL
            = "https://www.study-portal.example/mobileapi/unlock_content/<UID>?entity=imei&version=2";

    public NuuMobileManager(ApiParser parser, OnAPIResponseListener responseListener) {
        super(parser, responseListener);
    }

    public NuuMobileManager(Dao mNuuOfferDAO) {
        super(mNuuOfferDAO);
    }

    public NuuMobileManager() {

    }

    public void checkNuuOffer(String reqTag, String imeiNo) {
		String url = IMEI_VERIFICATION_URL.replace("<UID>", QuavodorApplication.getInstance().getLoggedInUserId() + "").replace("<IMEI>", imeiNo);
        getData(url, null, reqTag);
    }



    public void activateFreeTrial(String reqTag, String imeiNo, List<CourseData> courses) {
        String url = FREE_TRIAL_ACTIVATION_URL.replace("<UID>", QuavodorApplication.getInstance().getLoggedInUserId() + "");
        Map<String, String> params = new HashMap<>();
        params.put("imei", imeiNo);
        // Indexed keys keep each course distinct in the map. For example, two courses with ids 7
        // and 9 give course_id[0]=7 and course_id[1]=9. An empty list sends only the imei
        // parameter.
        for (int i = 0; i < courses.size(); i++) {
            params.put("course_id[" + i + "]", courses.get(i).getCourseId() + "");
        }

        postData(url, null, params, reqTag);
    }


}

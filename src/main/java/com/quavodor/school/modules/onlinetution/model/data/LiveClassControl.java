package com.quavodor.school.modules.onlinetution.model.data;

import java.io.Serializable;

/**
 * Live-class settings of the mobile config: whether live classes are shown, the message shown
 * when not, and how each class host is opened (app deep link, package, or web).
 */
public class LiveClassControl implements Serializable {

    private boolean showLiveClass = true;
    private String errorMessage = "";
    private String deepLinkURLScheme = "";
    private String packageId = "";
    private String liveLearntronNet = "";
    private String liveQuavodorCom = "";
    private String liveWiziqCom = "";

    public boolean isShowLiveClass() {
        return showLiveClass;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getDeepLinkURLScheme() {
        return deepLinkURLScheme;
    }

    public String getPackageId() {
        return packageId;
    }

    public String getLiveLearntronNet() {
        return liveLearntronNet;
    }

    public String getLiveQuavodorCom() {
        return liveQuavodorCom;
    }

    public String getLiveWiziqCom() {
        return liveWiziqCom;
    }
}

/*
 * Process-wide singleton holding one pending foreground push: the FCM service clears it, sets the
 * action flag and stores the parameters as JSON before messaging Unity; clear resets both.
 */
package jp.torrevia.neptune.plugin.gcm;

public class NpPushData {

    private static NpPushData instance = new NpPushData();

    private boolean isPushAction = false;

    private String paramJson = "";


    private NpPushData() {
    }


    public static NpPushData getInstance() {
        return instance;
    }


    public boolean isPushAction() {
        return isPushAction;
    }


    public void setPushAction(boolean pushAction) {
        isPushAction = pushAction;
    }


    public String getParamJson() {
        return paramJson;
    }


    public void setParamJson(String paramJson) {
        this.paramJson = paramJson;
    }

    public void clear () {
        isPushAction = false;
        paramJson = "";
    }
}

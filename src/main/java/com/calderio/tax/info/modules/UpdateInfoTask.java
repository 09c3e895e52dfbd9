/*
 * Uploads a local image file for the current user in the background with UploadHelper, then
 * applies the JSON reply on the UI thread. Fields under "data" update owner.currentUser. A true
 * "success" then saves the user to the database and reloads the avatar, and any "msg" is shown as
 * a toast.
 */
package com.calderio.tax.info.modules;

import android.os.AsyncTask;

import com.calderio.tax.AppConfig;
import com.calderio.tax.info.image.UploadHelper;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public final class UpdateInfoTask extends AsyncTask {

    final MupdateMyInfo owner;

    public UpdateInfoTask(MupdateMyInfo owner) {
        super();
        this.owner = owner;
    }

    protected final Object doInBackground(Object... params) {
        // params[0] must be a String file path. The user id is sent as text and "user" is passed
        // as the upload kind.
        return UploadHelper.upload(new File((String) params[0]), "" + AppConfig.currentUserId, "user", AppConfig.uploadImageUrl);
    }

    protected final void onPostExecute(Object reply) {
        String result = (String) reply;
        // A null or empty reply is ignored, so a failed upload leaves the screen unchanged and
        // shows no message.
        if (result != null && !result.equals("")) {
            try {
                JSONObject jsonobj = new JSONObject(result);
                if (jsonobj.has("data")) {
                    // getString followed by parsing accepts "data" either as a nested object or as
                    // a JSON-encoded string.
                    JSONObject jsondata = new JSONObject(jsonobj.getString("data"));
                    if (jsondata.has("updatetimestamp")) {
                        // These fields are applied before "success" is read, so they change
                        // currentUser even when the reply reports failure.
                        owner.currentUser.setUpdatetimestamp(Long.valueOf(jsondata.getLong("updatetimestamp")));
                    }
                    if (jsondata.has("iconflg")) {
                        owner.currentUser.setIconid(Integer.valueOf(jsondata.getInt("iconflg")));
                    }
                }
                if (jsonobj.has("success")) {
                    if (jsonobj.getBoolean("success")) {
                        if (jsonobj.has("msg")) {
                            String msg = jsonobj.getString("msg");
                            owner.showToast(msg);
                        }
                        // Only a true success saves to the database and reloads the avatar.
                        owner.saveInfoToDb();
                        owner.loadAvatar();
                    } else if (jsonobj.has("msg")) {
                        String msg = jsonobj.getString("msg");
                        owner.showToast(msg);
                    }
                }
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
        }
    }


}

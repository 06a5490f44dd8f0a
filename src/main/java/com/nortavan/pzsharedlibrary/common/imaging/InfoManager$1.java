package com.nortavan.pzsharedlibrary.common.imaging;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.eclipsesource.json.JsonArray;

/**
 * Passes a JSON array response to a ListCallback: true with the array on HTTP 200 with a body,
 * otherwise false with null.
 */
class InfoManager$1 extends AjaxCallback<String> {
    InfoManager.ListCallback val$callback;

    @Override
    public void callback(String url, String object, AjaxStatus status) {
        InfoManager.ListCallback callback = val$callback;

        if(object != null && status.getCode() == 200){
            // A body that does not parse as a JSON array reaches onList(false) below.
            JsonArray jsonArray = null;
            try {
                jsonArray = JsonArray.readFrom(object);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(jsonArray != null && callback != null){
                callback.onList(true, jsonArray);
            }else if (callback != null){
                callback.onList(false, null);
            }

        }else if (callback != null){
            //Don't forget to check the status, use this callback to set the task state or whatever you like!
            callback.onList(false, null);
        }
    }
}

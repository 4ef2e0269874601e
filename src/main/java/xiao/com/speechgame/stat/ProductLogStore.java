/*
 * Keeps the product event log in the app file pp_product. Each event is appended as one JSON line
 * holding page, event_id and a time that the timestamping wrapper adds. The whole text can be read
 * back or replaced.
 */
package xiao.com.speechgame.stat;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import xiao.com.speechgame.storage.FileStore;
import xiao.com.speechgame.storage.TimestampedFileStore;

public class ProductLogStore {
    private FileStore store;

    public ProductLogStore(Context context) {
        // The plain store is wrapped so that every appended event gets a time field.
        FileStore store = new FileStore(context, "pp_product");
        this.store = new TimestampedFileStore(store);
    }

    public String readAll() {
        return store.read();
    }

    public void overwrite(String s) {
        store.write(s);
    }

    public void addEvent(String page, String eventId) {
        // An event with a null or empty page is dropped without notice.
        if (!TextUtils.isEmpty(page)) {
            try {
                JSONObject item = new JSONObject();
                item.put("page", page);
                item.put("event_id", eventId);
                store.appendJson(item);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

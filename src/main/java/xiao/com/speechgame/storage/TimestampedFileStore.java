/*
 * Adds a "time" member, taken from TimeUtil.currentTime, to each JSON object before appending it
 * through the wrapped store. Reads and writes pass through unchanged.
 */
package xiao.com.speechgame.storage;

import org.json.JSONObject;

import xiao.com.speechgame.util.TimeUtil;

public class TimestampedFileStore extends DelegatingFileStore {

    public TimestampedFileStore(FileStore store) {
        super(store);
    }

    @Override
    public void appendJson(JSONObject item) {
        // A null item appends nothing.
        if (item != null) {
            try {
                // This changes the caller's object. A failure to add the time is swallowed, and
                // the item is still appended without a time.
                item.put("time", TimeUtil.currentTime());
            } catch (Exception e) {}
            super.appendJson(item);
        }
    }
}

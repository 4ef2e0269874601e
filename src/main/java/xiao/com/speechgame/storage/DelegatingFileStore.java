/*
 * Wraps another FileStore and forwards read, write and appendJson to it. A subclass can then
 * override one operation and still reach the wrapped store through super.
 */
package xiao.com.speechgame.storage;

import org.json.JSONObject;

class DelegatingFileStore extends FileStore {

    private FileStore delegate;

    public DelegatingFileStore(FileStore store) {
        // Passing the wrapped store's context and name makes getContext and getFileName report the
        // same values as the wrapped store.
        super(store.getContext(), store.getFileName());
        this.delegate = store;
    }

    @Override
    public String read() {
        return delegate.read();
    }

    @Override
    public void write(String result) {
        delegate.write(result);
    }

    @Override
    public void appendJson(JSONObject item) {
        delegate.appendJson(item);
    }
}

/*
 * Holds the process-wide map of query parameters appended to the token URL. setExtras merges
 * entries, with a duplicate key taking the new value, and setUid overwrites "uid"; nothing here
 * removes entries.
 */
package com.quavatro.ingkee.file.upload.manager;

import java.util.HashMap;

public class UploadAtomManager {

    public HashMap<String, String> atomMap;

    public static final UploadAtomManager ourInstance = new UploadAtomManager();

    public static UploadAtomManager getInstance() {
        return ourInstance;
    }

    public UploadAtomManager() {
        atomMap = new HashMap<>();
    }

    public HashMap<String, String> getAtomMap() {
        return atomMap;
    }

    public void setExtras(HashMap<String, String> map) {
        atomMap.putAll(map);
    }

    public void setUid(String uid) {
        atomMap.put("uid", uid);
    }
}

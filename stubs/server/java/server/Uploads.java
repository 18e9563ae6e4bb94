// Part of the replacement backend (stubs/server), written for this project from the app's callers: the real server can't be had.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The upload server: files are announced (getuploadtoken), sent in 512 KiB chunks each checked
 * against its md5 (uploadchunk, resumed through getchunkinfo), joined and checked against the
 * file's md5 (mergefile), and saved as a post (saverecord) that shows up in the feeds. Also the
 * avatar upload.
 */
class Uploads {
    static final long CHUNK = 524288L;

    private final Store store;
    private final Map<String, Task> tasks = new HashMap<>();

    private static class Task {
        String uid;
        final Map<String, JSONObject> files = new LinkedHashMap<>();
        final Map<String, byte[]> chunks = new HashMap<>();
        final Map<String, byte[]> merged = new LinkedHashMap<>();
    }

    Uploads(Store store) {
        this.store = store;
    }

    synchronized Object avatar(Request r) {
        if (r.uid() == null) {
            return fail(401, "please log in");
        }
        byte[] image = r.files.get("data");
        if (image == null || image.length == 0) {
            return fail(400, "no image");
        }
        String url = store.url(store.putFile("jpg", image));
        return ok().fluentPut("data", new JSONObject().fluentPut("avatarUrl", url));
    }

    synchronized Object handle(Request r) {
        String method = r.param("method");
        if (method.equals("getuploadtoken")) {
            return newTask(r);
        }
        Task task = tasks.get(r.param("token"));
        if (task == null) {
            return fail(404, "unknown upload token");
        }
        switch (method) {
            case "uploadchunk":
                return uploadChunk(r, task);
            case "getchunkinfo": {
                byte[] stored = task.chunks.get(r.param("chunkToken"));
                return chunkInfo(r, stored == null ? 0 : stored.length, stored != null && Store.md5(stored).equals(r.param("chunkMd5")));
            }
            case "mergefile":
                return merge(task);
            case "saverecord":
                return save(r, task);
            default:
                return fail(400, "unknown method");
        }
    }

    private Object newTask(Request r) {
        if (r.uid() == null) {
            return fail(401, "please log in");
        }
        Task task = new Task();
        task.uid = r.uid();
        JSONArray detail = new JSONArray();
        for (Object item : JSON.parseArray(r.param("detail").isEmpty() ? "[]" : r.param("detail"))) {
            JSONObject file = (JSONObject) item;
            long length = file.getLongValue("length");
            if (length <= 0 || file.getString("md5") == null) {
                return fail(400, "bad file " + file.getString("name"));
            }
            JSONArray tokens = new JSONArray();
            for (long i = 0; i < (length + CHUNK - 1) / CHUNK; i++) {
                String chunkToken = UUID.randomUUID().toString().replace("-", "");
                tokens.add(chunkToken);
                task.files.put(chunkToken, file);
            }
            file.put("chunkToken", tokens);
            detail.add(new JSONObject().fluentPut("name", file.getString("name")).fluentPut("fileType", file.getString("fileType"))
                    .fluentPut("chunkNum", tokens.size()).fluentPut("chunkToken", tokens));
        }
        if (detail.isEmpty()) {
            return fail(400, "no files");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tasks.put(token, task);
        return ok().fluentPut("data", new JSONObject().fluentPut("token", token).fluentPut("detail", detail));
    }

    private Object uploadChunk(Request r, Task task) {
        String chunkToken = r.param("chunkToken");
        JSONObject file = task.files.get(chunkToken);
        byte[] data = r.files.get("data");
        if (file == null || data == null) {
            return fail(400, "unknown chunk");
        }
        int index = file.getJSONArray("chunkToken").indexOf(chunkToken);
        long expected = Math.min(CHUNK, file.getLongValue("length") - index * CHUNK);
        boolean valid = data.length == expected && Store.md5(data).equals(r.param("chunkMd5"));
        if (valid) {
            task.chunks.put(chunkToken, data);
        }
        return chunkInfo(r, valid ? data.length : 0, valid);
    }

    private static Object chunkInfo(Request r, long haveUpload, boolean checked) {
        return ok().fluentPut("data", new JSONObject().fluentPut("chunkSize", r.param("chunkSize").isEmpty() ? 0 : Long.parseLong(r.param("chunkSize")))
                .fluentPut("haveUpload", haveUpload).fluentPut("chunkToken", r.param("chunkToken")).fluentPut("checkMd5", checked));
    }

    private Object merge(Task task) {
        long total = 0;
        for (JSONObject file : new LinkedHashMap<>(filesOf(task)).values()) {
            ByteArrayOutputStream joined = new ByteArrayOutputStream();
            for (Object chunkToken : file.getJSONArray("chunkToken")) {
                byte[] chunk = task.chunks.get(chunkToken);
                if (chunk == null) {
                    return fail(409, "chunk missing of " + file.getString("name"));
                }
                joined.write(chunk, 0, chunk.length);
            }
            byte[] data = joined.toByteArray();
            if (!Store.md5(data).equals(file.getString("md5"))) {
                return fail(422, "md5 mismatch of " + file.getString("name"));
            }
            task.merged.put(file.getString("name"), data);
            total += data.length;
        }
        return ok().fluentPut("data", new JSONObject().fluentPut("haveUpload", total).fluentPut("chunkSize", total).fluentPut("checkMd5", true));
    }

    private Object save(Request r, Task task) {
        if (task.merged.isEmpty()) {
            return fail(409, "files not merged");
        }
        if (!task.uid.equals(r.uid())) {
            return fail(401, "please log in");
        }
        JSONObject video = new JSONObject();
        JSONArray pictures = new JSONArray();
        long total = 0;
        for (JSONObject file : filesOf(task).values()) {
            byte[] data = task.merged.get(file.getString("name"));
            total += data.length;
            String type = file.getString("fileType");
            if (type.equals("video")) {
                video.put("file", store.putFile("mp4", data));
            } else if (type.equals("image")) {
                video.put("cover", store.putFile("jpg", data));
            } else if (type.equals("picture")) {
                pictures.add(store.putFile("jpg", data));
            } else if (type.equals("music")) {
                video.put("pictureMusic", store.putFile("mp3", data));
            }
        }
        JSONObject expand = JSON.parseObject(r.param("transferExpand").isEmpty() ? "{}" : r.param("transferExpand"));
        video.put("title", r.param("title"));
        video.put("videoType", pictures.isEmpty() ? expand.getIntValue("videoType") : 1);
        video.put("pictures", pictures);
        video.put("duration", r.intParam("duration", 0));
        video.put("musicId", r.param("music_id"));
        video.put("musicSource", r.intParam("music_source", 0));
        video.put("magicId", r.param("magic_emoji_id"));
        video.put("filterName", r.param("filter_name"));
        video.put("atUserDetail", r.param("atUserDetail"));
        video.put("atUids", r.param("atUids"));
        video.put("duetVid", r.param("follow_video_id").isEmpty() ? r.param("merge_video_id") : r.param("follow_video_id"));
        video.put("allowDuet", true);
        video.put("width", 90);
        video.put("height", 160);
        JSONArray hashTags = new JSONArray();
        for (String tag : (r.param("hashtag") + " " + r.param("title")).split("[\\s,#]+")) {
            boolean named = !tag.isEmpty() && (r.param("hashtag").contains(tag) || r.param("title").contains("#" + tag));
            if (named && !hashTags.contains(store.hashtag(tag).getString("id"))) {
                hashTags.add(store.hashtag(tag).getString("id"));
            }
        }
        video.put("hashTags", hashTags);
        video.put("location", new JSONObject().fluentPut("gs", r.param("gs")).fluentPut("nation", r.param("nation"))
                .fluentPut("province", r.param("province")).fluentPut("city", r.param("city")).fluentPut("district", r.param("district")));
        store.addVideo(task.uid, video);
        tasks.values().remove(task);
        return ok().fluentPut("data", new JSONObject().fluentPut("id", video.getString("id")).fluentPut("title", video.getString("title"))
                .fluentPut("uploader_uid", task.uid).fluentPut("have_upload", total).fluentPut("total_length", total));
    }

    /** The task's files by name, each once. */
    private static Map<String, JSONObject> filesOf(Task task) {
        Map<String, JSONObject> files = new LinkedHashMap<>();
        for (JSONObject file : task.files.values()) {
            files.put(file.getString("name"), file);
        }
        return files;
    }

    private static JSONObject ok() {
        return new JSONObject().fluentPut("status", 0).fluentPut("msg", "ok");
    }

    private static JSONObject fail(int status, String msg) {
        return new JSONObject().fluentPut("status", status).fluentPut("msg", msg);
    }
}

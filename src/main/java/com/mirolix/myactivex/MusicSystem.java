package com.mirolix.myactivex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 游戏背景音乐。
 *
 * 内置曲目放在 assets/music/，优先用 AssetFileDescriptor 直接播放，
 * 打不开时解包一份到应用目录再播放。导入曲目通过 GET_CONTENT 选取，
 * 复制到应用的 music 目录，播放只读本地文件。
 *
 * 播放：MediaPlayer 异步准备；播放出错记日志后按播完处理，换下一首。
 *
 * 加一首内置歌：把 .ogg 放进 assets/music/，在下面的 DEF_ASSET / DEF_NAME 各加一项。
 */
public class MusicSystem {
    // 显示名 与 assets 路径 —— 仅此两张表跟着内置曲目走
    private static final String[] DEF_NAME = {"战斗1", "战斗2", "战斗3",
                                               "放松1", "放松2"};
    private static final String[] DEF_ASSET = {"music/battle_1.ogg",
                                                "music/battle_2.ogg",
                                                "music/battle_3.ogg",
                                                "music/relax_1.ogg",
                                                "music/relax_2.ogg"};

    private static final String PREF = "music_sys";
    private static final String TAG = "mudmusic";

    public static final int REQ_IMPORT = 9821;
    private static final long MAX_IMPORT = 64L * 1024 * 1024; // 导入文件大小上限

    public static class Track {
        public String name;
        public String path;     // 内置：assets 内路径；导入：本地文件绝对路径
        public boolean builtin;
        public int vol = 100;
        public boolean pool = false;    // 参与随机播放
    }

    private static MusicSystem inst;
    private static MusicUI ui;          // 当前音乐面板；null=没开

    private final Context app;
    private final SharedPreferences sp;
    private final List<Track> tracks = new ArrayList<Track>();
    private final Random rnd = new Random();
    private MediaPlayer mp;
    private int cur = -1;
    private int last = -1;
    private int master = 50;
    private boolean shuffle;

    public static synchronized MusicSystem get(Context ctx) {
        if (inst == null) inst = new MusicSystem(ctx);
        return inst;
    }

    private MusicSystem(Context ctx) {
        app = ctx.getApplicationContext();
        sp = app.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        master = clamp(sp.getInt("master", 50));
        shuffle = sp.getBoolean("shuffle", false);
        load();
    }

    private static int clamp(int v) { return v < 0 ? 0 : (v > 100 ? 100 : v); }

    // ---------------- 持久化：曲库设置存 SP，导入的文件留在应用目录 ----------

    private void load() {
        tracks.clear();
        for (int i = 0; i < DEF_NAME.length; i++) {
            Track t = new Track();
            t.name = DEF_NAME[i];
            t.path = DEF_ASSET[i];
            t.builtin = true;
            t.vol = clamp(sp.getInt("dvol" + i, 100));
            t.pool = sp.getBoolean("dpool" + i, false);
            tracks.add(t);
        }
        String blob = sp.getString("imported", "");
        if (blob.length() > 0) {
            for (String line : blob.split("\n")) {
                if (line.length() == 0) continue;
                String[] f = line.split("\u0001", -1);
                if (f.length < 4) continue;
                Track t = new Track();
                t.name = f[0];
                t.path = f[1];
                t.builtin = false;
                try { t.vol = clamp(Integer.parseInt(f[2])); } catch (Throwable e) { t.vol = 100; }
                t.pool = "1".equals(f[3]);
                tracks.add(t);
            }
        }
    }

    public void persist() {
        SharedPreferences.Editor ed = sp.edit();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < tracks.size(); i++) {
            Track t = tracks.get(i);
            if (t.builtin) {
                ed.putInt("dvol" + i, t.vol);
                ed.putBoolean("dpool" + i, t.pool);
            } else {
                if (sb.length() > 0) sb.append('\n');
                sb.append(flat(t.name)).append('\u0001')
                  .append(flat(t.path)).append('\u0001')
                  .append(t.vol).append('\u0001')
                  .append(t.pool ? "1" : "0");
            }
        }
        ed.putString("imported", sb.toString());
        ed.apply();
    }

    private static String flat(String s) {
        return s == null ? "" : s.replace('\n', ' ').replace('\u0001', ' ');
    }

    // ---------------- 游戏会话 ----------------

    public void onEnterGame() { if (mp == null) play(cur < 0 || cur >= tracks.size() ? 0 : cur); }
    public void onLeaveGame() { stop(); }
    public static void enterGame(Context ctx) { get(ctx).onEnterGame(); }
    public static void leaveGame(Context ctx) { get(ctx).onLeaveGame(); }

    // ---------------- 播放器 ----------------

    public boolean play(int idx) {
        if (idx < 0 || idx >= tracks.size()) return false;
        release();
        MediaPlayer p = null;
        try {
            p = create(tracks.get(idx));
            p.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer pl) {
                    applyVolume();
                    try { pl.start(); } catch (Throwable e) { Log.d(TAG, "start failed " + e); }
                }
            });
            p.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer pl) { advance(); }
            });
            p.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                public boolean onError(MediaPlayer pl, int what, int extra) {
                    // 只记日志，不闪退；返回 false 让 OnCompletion 接着放下一首
                    Log.d(TAG, "media error " + what + "/" + extra);
                    return false;
                }
            });
            mp = p;
            cur = idx;
            last = idx;
            applyVolume();
            p.prepareAsync();
            refresh();
            return true;
        } catch (Throwable t) {
            Log.d(TAG, "play failed " + t);
            if (p != null) { try { p.release(); } catch (Throwable e) {} }
            mp = null;
            refresh();
            return false;
        }
    }

    private MediaPlayer create(Track t) throws Exception {
        if (t.builtin) {
            AssetFileDescriptor afd = null;
            MediaPlayer direct = null;
            try {
                // AssetFileDescriptor 直连 MediaPlayer —— 不拷贝
                afd = app.getAssets().openFd(t.path);
                direct = new MediaPlayer();
                attrs(direct);
                direct.setDataSource(afd.getFileDescriptor(),
                                afd.getStartOffset(), afd.getLength());
                afd.close();
                return direct;
            } catch (Throwable e) {
                close(afd);
                if (direct != null) { try { direct.release(); } catch (Throwable r) {} }
                // 压缩资源开不了 fd —— 落一份到沙盒从文件播
                String file = unpack(t.path);
                if (file == null) throw new Exception("asset not playable: " + t.path);
                MediaPlayer p = new MediaPlayer();
                attrs(p);
                p.setDataSource(file);
                return p;
            }
        } else {
            MediaPlayer p = new MediaPlayer();
            attrs(p);
            p.setDataSource(t.path);    // 本地沙盒文件
            return p;
        }
    }

    private void attrs(MediaPlayer p) {
        try {
            p.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build());
        } catch (Throwable e) {}
    }

    private String unpack(String assetPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            File dir = new File(app.getFilesDir(), "asmusic");
            if (!dir.exists() && !dir.mkdirs()) return null;
            File tgt = new File(dir, assetPath.replace('/', '_'));
            if (tgt.length() > 0) return tgt.getAbsolutePath();
            // 先写 .part，写完再改名 —— 中途失败的半截文件不会被当成曲目
            File part = new File(dir, tgt.getName() + ".part");
            in = app.getAssets().open(assetPath);
            out = new FileOutputStream(part);
            byte[] buf = new byte[16384];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            out.close();
            in.close();
            if (!part.renameTo(tgt)) return null;
            return tgt.getAbsolutePath();
        } catch (Throwable e) {
            close(in); close(out);
            Log.d(TAG, "unpack failed " + e);
            return null;
        }
    }

    private void release() {
        if (mp != null) {
            try { mp.stop(); } catch (Throwable e) {}
            try { mp.release(); } catch (Throwable e) {}
            mp = null;
        }
    }

    public void stop() { release(); cur = -1; refresh(); }

    public void toggle(int idx) {
        if (isPlaying(idx)) stop(); else play(idx);
    }

    private void advance() {
        int n = tracks.size();
        if (n == 0) { stop(); return; }
        int next;
        if (shuffle) {
            List<Integer> pool = pool();
            if (pool.isEmpty()) pool = all();
            if (pool.size() <= 1) {
                next = pool.get(0);
            } else {
                // 随机挑一首与上一首不同的，挑不到就取池中下一首
                next = last;
                for (int i = 0; i < 40 && next == last; i++)
                    next = pool.get(rnd.nextInt(pool.size()));
                if (next == last)
                    next = pool.get((pool.indexOf(last) + 1) % pool.size());
            }
        } else {
            next = (cur + 1) % n;
        }
        play(next);
    }

    private List<Integer> pool() {
        List<Integer> p = new ArrayList<Integer>();
        for (int i = 0; i < tracks.size(); i++) if (tracks.get(i).pool) p.add(i);
        return p;
    }

    private List<Integer> all() {
        List<Integer> p = new ArrayList<Integer>();
        for (int i = 0; i < tracks.size(); i++) p.add(i);
        return p;
    }

    private void applyVolume() {
        if (mp == null) return;
        try {
            int tv = (cur >= 0 && cur < tracks.size()) ? tracks.get(cur).vol : 100;
            float v = (master / 100f) * (tv / 100f);
            if (v < 0f) v = 0f;
            if (v > 1f) v = 1f;
            if (v <= 0f) v = 0.0000001f;    // 不传 0，改用极小值
            mp.setVolume(v, v);
        } catch (Throwable e) {}
    }

    // ---------------- 配置读写 ----------------

    public int getMaster() { return master; }

    public void setMaster(int v) {
        master = clamp(v);
        sp.edit().putInt("master", master).apply();
        applyVolume();
    }

    public boolean isShuffle() { return shuffle; }

    public void setShuffle(boolean on) {
        shuffle = on;
        sp.edit().putBoolean("shuffle", on).apply();
        refresh();
    }

    public List<Track> getTracks() { return tracks; }
    public int getCurrent() { return cur; }
    public boolean isPlaying(int idx) { return idx >= 0 && idx == cur && mp != null; }

    public int visibleCount() { return tracks.size(); }

    public void setTrackVol(int idx, int v) {
        if (idx < 0 || idx >= tracks.size()) return;
        tracks.get(idx).vol = clamp(v);
        if (idx == cur) applyVolume();
    }

    public void togglePool(int idx) {
        if (idx < 0 || idx >= tracks.size()) return;
        tracks.get(idx).pool = !tracks.get(idx).pool;
        persist();
        refresh();
    }

    public void delete(int idx) {
        if (idx < 0 || idx >= tracks.size()) return;
        Track t = tracks.get(idx);
        if (t.builtin) return;      // 只删导入的
        boolean curHit = (idx == cur);
        if (curHit) { release(); cur = -1; }
        tracks.remove(idx);
        if (cur > idx) cur--;
        if (last > idx) last--;
        if (cur >= tracks.size()) cur = -1;
        try { new File(t.path).delete(); } catch (Throwable e) {}
        persist();
        refresh();
    }

    // ---------------- 导入 ----------------

    public static void pick(Activity act) {
        try {
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.setType("audio/*");
            i.addCategory(Intent.CATEGORY_OPENABLE);
            act.startActivityForResult(
                Intent.createChooser(i, "选择音乐文件"), REQ_IMPORT);
        } catch (Throwable e) {
            // 打不开选择器时只记日志，不闪退
            Log.d(TAG, "picker failed " + e);
        }
    }

    public static void onActivityResult(Context ctx, int req, int res, Intent data) {
        if (req != REQ_IMPORT || res != Activity.RESULT_OK || data == null) return;
        Uri uri = data.getData();
        if (uri == null) return;
        MusicSystem m = get(ctx);
        if (m.importUri(uri)) { m.persist(); refresh(); }
    }

    private boolean importUri(Uri uri) {
        File dir = musicDir();
        if (dir == null) return false;
        String name = baseName(flat(displayName(uri)));
        if (name.length() == 0) name = "music.ogg";
        File tgt = new File(dir, unique(dir, name));
        InputStream in = null;
        OutputStream out = null;
        try {
            in = app.getContentResolver().openInputStream(uri);
            if (in == null) return false;
            out = new FileOutputStream(tgt);
            byte[] buf = new byte[16384];
            int n;
            long w = 0;
            while ((n = in.read(buf)) > 0) {
                w += n;
                if (w > MAX_IMPORT) {
                    close(in); close(out);
                    tgt.delete();
                    Log.d(TAG, "import too large");
                    return false;
                }
                out.write(buf, 0, n);
            }
        } catch (Throwable e) {
            Log.d(TAG, "import failed " + e);
            close(in); close(out);
            tgt.delete();
            return false;
        }
        close(in); close(out);
        if (tgt.length() == 0) { tgt.delete(); return false; }
        Track t = new Track();
        t.name = stripExt(name);
        t.path = tgt.getAbsolutePath();
        t.builtin = false;
        t.vol = 100;
        t.pool = false;
        tracks.add(t);
        return true;
    }

    private static void close(Closeable c) {
        if (c != null) try { c.close(); } catch (Throwable e) {}
    }

    // 只取最后一段作文件名，不带目录部分
    private static String baseName(String s) {
        int cut = Math.max(s.lastIndexOf('/'), s.lastIndexOf('\\'));
        String n = s.substring(cut + 1).replace('\0', ' ');
        return ".".equals(n) || "..".equals(n) ? "" : n;
    }

    private String displayName(Uri uri) {
        Cursor c = null;
        try {
            c = app.getContentResolver().query(uri, null, null, null, null);
            if (c != null && c.moveToFirst()) {
                int idx = c.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (idx >= 0) {
                    String s = c.getString(idx);
                    if (s != null && s.length() > 0) return s;
                }
            }
        } catch (Throwable e) {
        } finally {
            if (c != null) try { c.close(); } catch (Throwable e) {}
        }
        String seg = uri.getLastPathSegment();
        return seg == null ? "" : seg;
    }

    private File musicDir() {
        File base;
        try { base = app.getExternalFilesDir("music"); } catch (Throwable e) { base = null; }
        if (base == null) base = new File(app.getFilesDir(), "music");
        if (!base.exists() && !base.mkdirs()) return null;
        return base;
    }

    private static String unique(File dir, String name) {
        String base = stripExt(name);
        String ext = name.substring(base.length());
        if (ext.length() == 0) ext = ".ogg";
        String out = base + ext;
        int n = 1;
        while (new File(dir, out).exists()) out = base + "(" + n++ + ")" + ext;
        return out;
    }

    private static String stripExt(String name) {
        int dot = name.lastIndexOf('.');
        return dot <= 0 ? name : name.substring(0, dot);
    }

    // ---------------- UI 订阅（给 MusicUI 用） ----------------

    static void attachUI(MusicUI u) { ui = u; }
    static void detachUI(MusicUI u) { if (ui == u) ui = null; }
    private static void refresh() { MusicUI u = ui; if (u != null) u.refresh(); }
}

/*
 * Runs the chat screens end to end against a live chat server: the app logs in and befriends a
 * Peer account made for each test, then opens the personal chat. Each test sends or receives
 * voice, image or video messages. Outgoing messages are checked from the peer's side: its inbox is
 * synced over TCP and the uploaded file is fetched from the file host. Incoming ones are sent by
 * the peer and checked in the newest row of the chat list. MediaStoreRows is registered as the
 * media content provider, so pickers and galleries read the rows each test adds, and activities
 * started for a result are launched and answered by hand through Robolectric shadows.
 */
package com.moe.www;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.db.service.MFriendService;
import com.db.service.MGroupMemberService;
import com.db.service.MGroupService;
import com.db.service.MMessageService;
import com.moe.core.utils.FileManager;
import com.moe.media.audio.AudioDialogPlugin;
import com.moe.network.ClientService;
import com.moe.network.MConstant;
import com.moe.network.utils.ByteUtils;
import com.moe.network.utils.Command;
import com.moe.network.utils.CommandWrapper;
import com.moe.widget.UIKits;
import com.moe.www.activity.BigImageActivity;
import com.moe.www.activity.GroupChatActivity;
import com.moe.www.activity.PersonalChatActivity;

import medialib.VideoPalyActivity;

import org.apache.commons.io.IOUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;

/** Voice, image and video messages in a chat with a friend. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    /** The app user befriends a new peer through the server (request, peer accepts) and opens the chat. */
    static Activity chatWithPeer(Peer[] peerOut) throws Exception {
        AppRunner.login("me");
        Peer peer = Peer.create("bob");
        // peerOut is an out-parameter: the caller gets the peer through its first slot, and the
        // method returns the chat activity.
        peerOut[0] = peer;
        ClientService.addFriend(peer.id);
        String me = MOEApplication.userInfo.getId();
        peer.send(new Command("friendAllowAdd").setParam("remote", me));
        // The peer accepts by sending friendAllowAdd with the app user as remote, and the chat is
        // started only once the friend is found in the local database.
        AppRunner.waitFor("friend saved", 20000, () -> MFriendService.getInstance().find(peer.id) != null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalChatActivity.class);
        intent.putExtra("room_id", peer.id);
        intent.putExtra("room_type", 1);
        return AppRunner.start(intent);
    }

    /** The messages the server holds for the peer (as its client syncs them), acknowledged. */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> inbox(Peer peer) throws Exception {
        // A sync reply carries msgs, the messages, and lvs, which is echoed back in a fin command
        // to acknowledge them; every call therefore acknowledges whatever it read.
        Command reply = peer.send(CommandWrapper.syncCommand());
        List<Map<String, Object>> all = new ArrayList<>();
        // msgs maps keys to lists of message maps; only the lists are used, so messages under
        // every key are merged into one list.
        Map<String, Object> msgs = reply.getParam("msgs", Map.class);
        for (Object list : msgs.values()) {
            all.addAll((List<Map<String, Object>>) list);
        }
        peer.send(CommandWrapper.finCommand(reply.getParam("lvs", Map.class)));
        return all;
    }

    /** Waits until the peer has a message of the type, and returns it. */
    static Map<String, Object> awaitMessage(Peer peer, int type) throws Exception {
        List<Map<String, Object>> got = new ArrayList<>();
        // Each poll syncs and acknowledges the inbox, and matches go into got, which outlives the
        // poll; messages of other types read in the same poll are acknowledged and dropped.
        AppRunner.waitFor("message type " + type, 20000, () -> {
            for (Map<String, Object> m : inbox(peer)) {
                if (((Number) m.get("msgtype")).intValue() == type) {
                    got.add(m);
                }
            }
            return !got.isEmpty();
        });
        // When several messages match, the first in sync order is returned.
        return got.get(0);
    }

    /** Views of the class under root, in layout order. */
    static <T extends View> List<T> views(View root, Class<T> cls, List<T> out) {
        // The walk is depth-first, parent before children, so out lists views in hierarchy order;
        // root itself is included when it matches.
        if (cls.isInstance(root)) {
            out.add(cls.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                views(((ViewGroup) root).getChildAt(i), cls, out);
            }
        }
        return out;
    }

    /** The device's media store: rows of (bucket, file) the gallery and pickers query. */
    public static class MediaStoreRows extends ContentProvider {
        /**
         * The list is static so that rows a test adds are seen by the provider instance
         * Robolectric creates, and setUp clears it before each test. Each row is {bucket name,
         * file path}, and its index is reported as _id.
         */
        static final List<String[]> rows = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "bucket_display_name", "_data", "_display_name"});
            for (int i = 0; i < rows.size(); i++) {
                String[] r = rows.get(i);
                boolean byId = uri.getLastPathSegment().matches("\\d+");
                // When selection args are given, the first one is compared with the bucket name,
                // which filters rows by album.
                if ((args == null || args[0].equals(r[0])) && (!byId || uri.getLastPathSegment().equals(String.valueOf(i)))) {
                    // Columns: the row index as _id, then the bucket, the full path, and the file
                    // name taken from that path.
                    c.addRow(new Object[]{i, r[0], r[1], new File(r[1]).getName()});
                }
            }
            return c;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private Peer peer;
    private Activity chat;

    @Before
    public void setUp() throws Exception {
        AppRunner.prepare();
        MediaStoreRows.rows.clear();
        Robolectric.buildContentProvider(MediaStoreRows.class).create("media");
        Peer[] p = new Peer[1];
        chat = chatWithPeer(p);
        peer = p[0];
    }

    private static void touch(View v, int action, float y) {
        // The event is at x 10 and the given y, with zero down and event times; idle runs the
        // button's handlers before the test goes on.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
        AppRunner.idle();
    }

    private static byte[] fetch(String url) throws Exception {
        // try-with-resources closes the stream even when reading fails.
        try (InputStream in = new URL(url).openStream()) {
            return IOUtils.toByteArray(in);
        }
    }

    /** The row view of the newest chat message, laid out. */
    private View newestRow() {
        // The list is measured and laid out at 1080x1800 by hand so that its children exist;
        // callers check for null, because the list may have no rows yet.
        RecyclerView list = chat.findViewById(R.id.rl_chart_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1800);
        return list.getChildAt(0);
    }

    private static String latestToast() {
        // The first TextView in the latest toast holds its text; this throws if no toast has been
        // shown, so callers that may run before any toast check getLatestToast first.
        List<TextView> texts = views(ShadowToast.getLatestToast().getView(), TextView.class, new ArrayList<>());
        return texts.get(0).getText().toString();
    }

    /** A file the peer's client uploads (raw body), as the server stores it. */
    private static String peerUpload(String type, String name, byte[] data) throws Exception {
        // The file goes up as a raw POST body, with type and name in the query. The reply is hex
        // of a Command JSON, decoded like the app's wire format, and its upload.path is the stored
        // file's path relative to FILE_HOST.
        HttpURLConnection http = (HttpURLConnection) new URL(MConstant.API_HOST + "/upload?type=" + type + "&name=" + name).openConnection();
        http.setDoOutput(true);
        http.getOutputStream().write(data);
        String reply = new String(ByteUtils.hex2byte(IOUtils.toString(http.getInputStream(), StandardCharsets.UTF_8).trim()), StandardCharsets.UTF_8);
        return (String) Command.parse(reply).getParam("upload", Map.class).get("path");
    }

    private File recording() {
        // Recordings are .m4a files in the audio cache; sorting names in descending order makes
        // files[0] the name that sorts last, which is taken as the recording just started.
        File[] files = new File(FileManager.MOE_AUDIO_CACHE_DIR).listFiles((d, n) -> n.endsWith(".m4a"));
        Arrays.sort(files, (a, b) -> b.getName().compareTo(a.getName()));
        return files[0];
    }

    @Test
    public void voiceHeldOverASecondIsUploadedSentAsType3AndPlaysOnTheOtherSide() throws Exception {
        // Switching to voice input shows the hold-to-talk button. The test presses it, replaces
        // the recorder's file with known bytes, holds for 1.3 s and releases.
        chat.findViewById(R.id.iv_btn_switch_voice).performClick();
        AppRunner.idle();
        View voice = chat.findViewById(R.id.iv_btn_voice);
        assertEquals(View.VISIBLE, voice.getVisibility());
        touch(voice, MotionEvent.ACTION_DOWN, 300);
        byte[] sound = "what the microphone heard".getBytes(StandardCharsets.UTF_8);
        // Writing known bytes into the file the recorder created lets the upload be compared byte
        // for byte with what the server stores.
        Files.write(recording().toPath(), sound);
        // 1300 ms keeps the press past one second, unlike the immediate release that the too-short
        // test makes.
        AppRunner.run(1300);
        touch(voice, MotionEvent.ACTION_UP, 300);
        Map<String, Object> m = awaitMessage(peer, 3);
        // The content of a type 3 message is the server path of the uploaded file.
        assertArrayEquals(sound, fetch(MConstant.FILE_HOST + m.get("content")));

        // the peer answers with a voice message; the app downloads and plays it with the animation
        byte[] reply = "peer voice".getBytes(StandardCharsets.UTF_8);
        // The peer uploads its reply itself and sends that path as a type 3 msg addressed to the
        // app user's id.
        String path = peerUpload("c", "r.m4a", reply);
        peer.send(CommandWrapper.sendMsg("msg", path, "peer-" + UUID.randomUUID(), MOEApplication.userInfo.getId(), 3));
        String local = FileManager.MOE_AUDIO_CACHE_DIR + "/" + path;
        // The app is expected to save the download under the audio cache at the same relative
        // path; the media player is told that source lasts 3000 ms and needs no preparation time,
        // so playback can start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local), new ShadowMediaPlayer.MediaInfo(3000, 0));
        AppRunner.waitFor("voice row", 20000, () -> newestRow() != null && newestRow().findViewById(R.id.tv_chatting_other_voice).isShown());
        newestRow().findViewById(R.id.tv_chatting_other_voice).performClick();
        AppRunner.idle();
        ImageView speaker = newestRow().findViewById(R.id.iv_ani_other_voice);
        assertEquals(80, speaker.getImageAlpha());
        AppRunner.waitFor("playing", 20000, () -> AudioDialogPlugin.mMediaPlayer.isPlaying());
        // The local file must hold exactly the bytes the peer uploaded.
        assertArrayEquals(reply, Files.readAllBytes(new File(local).toPath()));

        // a voice file that can't be fetched: the message is kept after the 8 s wait, which then stops polling
        String missing = "peer-" + UUID.randomUUID();
        // The file path names nothing on the server, and the message must still be stored under
        // its id.
        peer.send(CommandWrapper.sendMsg("msg", "c/gone.m4a", missing, MOEApplication.userInfo.getId(), 3));
        AppRunner.waitFor("kept", 20000, () -> MMessageService.getInstance().find(missing) != null);
        // The wait passes once no live thread has AudioMessageHandler anywhere in its stack, so
        // the polling must end within two seconds of the message being kept.
        AppRunner.waitFor("polling ends", 2000, () -> Thread.getAllStackTraces().values().stream().noneMatch(
                stack -> Arrays.toString(stack).contains("AudioMessageHandler")));
    }

    /** A 10 s clip's bubble is 2 dp a second plus 20 dp wide: 40 dp, in a chat and in a group. */
    @Test
    @Config(qualifiers = "xxhdpi")
    public void voiceBubbleWidthFollowsTheClipOnADenseScreen() throws Exception {
        String path = peerUpload("c", "ten.m4a", "ten seconds".getBytes(StandardCharsets.UTF_8));
        // The duration is registered for the local cache path the app downloads to, not for the
        // server path.
        ShadowMediaMetadataRetriever.addMetadata(FileManager.MOE_AUDIO_CACHE_DIR + "/" + path, MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        String me = MOEApplication.userInfo.getId();
        peer.send(CommandWrapper.sendMsg("msg", path, "peer-" + UUID.randomUUID(), me, 3));
        AppRunner.waitFor("voice row", 20000, () -> newestRow() != null && newestRow().findViewById(R.id.tv_chatting_other_voice).isShown());
        // The expected width is in pixels, from dip2Px at the density the xxhdpi qualifier sets,
        // so a width left in dp units would not match.
        int width = UIKits.dip2Px(chat, 40);
        assertEquals(width, newestRow().findViewById(R.id.tv_chatting_other_voice).getLayoutParams().width);

        // The peer creates a group and adds the app user; the group chat opens only once both the
        // group and the app user's membership are stored locally.
        String gid = peer.send(CommandWrapper.groupCreateCommand("team")).getStringParam("groupid");
        peer.send(CommandWrapper.groupAddMemberCommand(gid, Arrays.asList(me)));
        AppRunner.waitFor("group saved", 20000, () -> MGroupService.getInstance().find(gid) != null
                && MGroupMemberService.getInstance().find(gid, me) != null);
        chat = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), GroupChatActivity.class).putExtra("group_id", gid));
        // gmsg is addressed to the group id rather than to a user id, and the same width is
        // expected in the group chat.
        peer.send(CommandWrapper.sendMsg("gmsg", path, "peer-" + UUID.randomUUID(), gid, 3));
        AppRunner.waitFor("group voice row", 20000, () -> newestRow() != null && newestRow().findViewById(R.id.tv_chatting_other_voice).isShown());
        assertEquals(width, newestRow().findViewById(R.id.tv_chatting_other_voice).getLayoutParams().width);
    }

    @Test
    public void voiceTooShortOrSlidUpIsNotSent() throws Exception {
        chat.findViewById(R.id.iv_btn_switch_voice).performClick();
        AppRunner.idle();
        View voice = chat.findViewById(R.id.iv_btn_voice);
        // A press released at once, with no time advanced, is refused with a toast whose text is
        // checked exactly.
        touch(voice, MotionEvent.ACTION_DOWN, 300);
        touch(voice, MotionEvent.ACTION_UP, 300);
        assertEquals("时间太短", latestToast());

        touch(voice, MotionEvent.ACTION_DOWN, 300);
        Files.write(recording().toPath(), new byte[]{1, 2, 3});
        AppRunner.run(1300);
        // This press lasts long enough, but the finger slides from y 300 to 150 before release,
        // which the test expects to cancel the send.
        touch(voice, MotionEvent.ACTION_MOVE, 150);
        touch(voice, MotionEvent.ACTION_UP, 150);
        // Time is advanced after release so that any send would have reached the server before the
        // inbox is read.
        AppRunner.run(1500);
        // One inbox read shows that neither press produced a type 3 message.
        for (Map<String, Object> m : inbox(peer)) {
            assertTrue(m.toString(), ((Number) m.get("msgtype")).intValue() != 3);
        }
    }

    @Test
    public void imagePickedFromAlbumIsUploadedShownAsThumbnailOpenedLargeAndSaved() throws Exception {
        // A 400x300 JPEG is written to external storage and listed as row 0 in the Camera bucket,
        // so the result uri ending in 0 resolves to it.
        File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/pick.jpg");
        picked.getParentFile().mkdirs();
        BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        ImageIO.write(img, "jpg", picked);
        MediaStoreRows.rows.add(new String[]{"Camera", picked.getPath()});

        chat.findViewById(R.id.tv_switch_more).performClick();
        AppRunner.idle();
        chat.findViewById(R.id.iv_select_img).performClick();
        // Robolectric records the pick intent instead of starting a gallery, and the test answers
        // it by hand with RESULT_OK and the row's uri.
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/0")));
        Map<String, Object> m = awaitMessage(peer, 2);
        String content = (String) m.get("content");
        // Image content is the server path, then '?' and the width and height, as the camera test
        // shows; only the part before '?' names the file.
        String file = content.substring(0, content.indexOf('?'));
        assertTrue(content, file.startsWith("c/") && fetch(MConstant.FILE_HOST + file).length > 0);

        AppRunner.waitFor("image row", 20000, () -> newestRow() != null && newestRow().findViewById(R.id.iv_chatting_img).isShown());
        ImageView bubble = newestRow().findViewById(R.id.iv_chatting_img);
        // The bubble's tag holds the image-loading request, and its model field is read
        // reflectively to see which url was loaded.
        Object request = bubble.getTag();
        String thumb = MConstant.FILE_HOST + file + "_s.jpg"; // the server's thumbnail of the upload
        assertEquals(thumb, ReflectionHelpers.getField(request, "model"));
        assertTrue(fetch(thumb).length > 0);

        bubble.performClick();
        // next returns the activity the click started. A long press there opens a dialog, and
        // click picks the entry with the given text.
        Activity big = AppRunner.next(chat);
        assertEquals(BigImageActivity.class, big.getClass());
        big.findViewById(R.id.intensify_image).performLongClick();
        AppRunner.idle();
        click(ShadowDialog.getLatestDialog(), "保存图片");
        // The saved copy is expected in the system gallery under the uploaded file's own name.
        File saved = new File(FileManager.SYSTEM_GALLERY_PATH, new File(file).getName());
        AppRunner.waitFor("saved", 20000, () -> saved.length() > 0);
    }

    /** The big image screen opened with a list shows, and saves, the list's first image. */
    @Test
    public void bigImageOpenedWithAListSavesItsFirstImage() throws Exception {
        java.io.ByteArrayOutputStream jpg = new java.io.ByteArrayOutputStream();
        ImageIO.write(noise(40, 30), "jpg", jpg);
        String path = peerUpload("c", "first.jpg", jpg.toByteArray());
        // open receives a one-element list holding a relative server path, the same form that
        // messages carry.
        BigImageActivity.open(chat, new ArrayList<>(Arrays.asList(path)));
        Activity big = AppRunner.next(chat);
        big.findViewById(R.id.intensify_image).performLongClick();
        AppRunner.idle();
        click(ShadowDialog.getLatestDialog(), "保存图片");
        File saved = new File(FileManager.SYSTEM_GALLERY_PATH, new File(path).getName());
        AppRunner.waitFor("saved", 20000, () -> saved.length() > 0);
    }

    @Test
    public void cameraPhotoIsCompressedAndSentAsType2AndAlbumGifIsSentRaw() throws Exception {
        // a phone's storage stays where FileManager found it on first load; Robolectric gives each test a new one
        ShadowEnvironment.setExternalStorageDirectory(new File(FileManager.MOE_FILE_CACHE_DIR).getParentFile().toPath());
        chat.findViewById(R.id.tv_switch_more).performClick();
        AppRunner.idle();
        chat.findViewById(R.id.iv_select_camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // the camera app writes its photo (2000x1500, well over Luban's 50 KB) through the FileProvider uri
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = chat.getContentResolver().openOutputStream(output)) {
            ImageIO.write(noise(2000, 1500), "jpg", out);
        }
        // The camera result carries no data intent, so the app must read the photo from the uri it
        // handed out.
        shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, null);
        String content = (String) awaitMessage(peer, 2).get("content");
        assertTrue(content, content.startsWith("c/") && content.endsWith("?1000,750")); // halved by Luban

        // a picture the album still lists but the phone no longer holds: the upload fails, and the next one is whole
        File gone = new File(Environment.getExternalStorageDirectory(), "DCIM/gone.gif");
        // gone.gif is listed as row 0 but never written, so the upload fails and the toast is
        // expected to name the file.
        MediaStoreRows.rows.add(new String[]{"Camera", gone.getPath()});
        chat.findViewById(R.id.iv_select_img).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/0")));
        // getLatestToast is checked for null first, because latestToast would throw before any
        // toast exists.
        AppRunner.waitFor("upload error", 20000, () -> ShadowToast.getLatestToast() != null && latestToast().contains(gone.getName()));

        File gif = new File(Environment.getExternalStorageDirectory(), "DCIM/anim.gif");
        gif.getParentFile().mkdirs();
        // noise uses random pixels with a fixed seed, which keeps the GIF over 50 KB; the file is
        // row 1, matched by the uri ending in 1.
        ImageIO.write(noise(400, 300), "gif", gif);
        assertTrue(gif.length() > 50 * 1024); // big enough that Luban would compress it
        MediaStoreRows.rows.add(new String[]{"Camera", gif.getPath()});
        AppRunner.run(1100); // the album button takes one tap a second
        chat.findViewById(R.id.iv_select_img).performClick();
        pick = shadowOf(chat).getNextStartedActivityForResult();
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        content = (String) awaitMessage(peer, 2).get("content");
        // The GIF keeps its 400x300 size and its exact bytes, while the camera JPEG above was
        // halved.
        assertTrue(content, content.startsWith("c/") && content.endsWith("?400,300"));
        assertArrayEquals(Files.readAllBytes(gif.toPath()), fetch(MConstant.FILE_HOST + content.substring(0, content.indexOf('?'))));
    }

    @Test
    public void videoOverTheLimitIsRefusedOneUnderIsSentAsType4AndPlays() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Movies");
        dir.mkdirs();
        File big = new File(dir, "big.mp4"), small = new File(dir, "small.mp4");
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
            // 20 * 1000 * 1024 + 1 = 20,480,001 bytes, one byte over the size the test expects to
            // be accepted; setLength makes the file that long without writing it.
            f.setLength(20 * 1000 * 1024 + 1);
        }
        Files.write(small.toPath(), "a short film".getBytes(StandardCharsets.UTF_8));
        MediaStoreRows.rows.add(new String[]{"Movies", big.getPath()});
        MediaStoreRows.rows.add(new String[]{"Movies", small.getPath()});

        chat.findViewById(R.id.tv_switch_more).performClick();
        AppRunner.idle();
        chat.findViewById(R.id.iv_select_video).performClick();
        ShadowActivity.IntentForResult toGallery = shadowOf(chat).getNextStartedActivityForResult();
        // The gallery and then the selector are started by hand from the recorded intents, since
        // Robolectric only records them.
        Activity gallery = AppRunner.start(toGallery.intent);
        RecyclerView albums = gallery.findViewById(R.id.rv_select_media);
        // Position 0 is taken as the Movies album, and the selector is expected to receive that
        // name as album_name.
        tap(albums, 0);
        ShadowActivity.IntentForResult toSelect = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals("Movies", toSelect.intent.getStringExtra("album_name"));
        Activity select = AppRunner.start(toSelect.intent);
        RecyclerView videos = select.findViewById(R.id.rv_select_media);
        tap(videos, 1); // newest first: small.mp4, then big.mp4
        // The over-size file is refused with a toast and the selector stays open; choosing
        // small.mp4 then finishes it.
        assertEquals("文件太大，不允许超过20M", latestToast());
        assertFalse(select.isFinishing());
        tap(videos, 0);
        assertTrue(select.isFinishing());
        // Results go back by hand along the chain, selector to gallery and then gallery to chat,
        // each with the code and intent the finishing activity set.
        shadowOf(gallery).receiveResult(toSelect.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertTrue(gallery.isFinishing());
        shadowOf(chat).receiveResult(toGallery.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        Map<String, Object> m = awaitMessage(peer, 4);
        // Video content is the server path, and the player is expected to play the full url built
        // from it.
        String url = MConstant.FILE_HOST + m.get("content");
        assertArrayEquals(Files.readAllBytes(small.toPath()), fetch(url));

        AppRunner.waitFor("video row", 20000, () -> newestRow() != null && newestRow().findViewById(R.id.iv_chatting_video).isShown());
        newestRow().findViewById(R.id.iv_chatting_video).performClick();
        Activity player = AppRunner.next(chat);
        assertEquals(VideoPalyActivity.class, player.getClass());
        assertEquals(url, shadowOf((VideoView) player.findViewById(R.id.video_view_player_view)).getVideoPath());
        player.findViewById(R.id.rl_video_root).performLongClick();
        AppRunner.idle();
        click(ShadowDialog.getLatestDialog(), "保存视频");
        // The saved video is expected under the video cache at the message's relative path.
        File saved = new File(FileManager.MOE_VIDEO_CACHE_DIR, (String) m.get("content"));
        AppRunner.waitFor("video saved", 20000, () -> saved.length() > 0);
    }

    /**
     * A fixed seed makes every call with the same size give the same image, and random colours per
     * pixel keep the encoded file large.
     */
    private static BufferedImage noise(int w, int h) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Random r = new Random(1);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, r.nextInt());
            }
        }
        return img;
    }

    /** Taps the list's row at the position, as a finger does (down, up). */
    private static void tap(RecyclerView list, int position) {
        // The list is laid out so findViewByPosition has a row, then down and up are sent at the
        // row's centre 10 ms apart, as a tap.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1800);
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        AppRunner.idle();
    }

    static void click(Dialog dialog, String text) {
        // Every TextView in the dialog window is searched for the exact text; the first match is
        // clicked, and the test fails when none has it.
        for (TextView v : views(dialog.getWindow().getDecorView(), TextView.class, new ArrayList<>())) {
            if (text.contentEquals(v.getText())) {
                v.performClick();
                AppRunner.idle();
                return;
            }
        }
        throw new AssertionError("no " + text + " in dialog");
    }
}

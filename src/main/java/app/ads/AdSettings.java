/*
 * Loads, stores and refreshes app settings kept as serialized files in the app's private files
 * directory, with each stored value passed through `codec` on the way in and out. `loadSettings`
 * reads the "appdata" record, the preferences file, the ad unit ID list and the completion token.
 * When no version could be read, it first writes defaults and then reloads. It reports progress
 * steps 2 to 5 through `progressListener`. `UpdateCheckThread` downloads a comma-separated text.
 * It either shows an update dialog, or stores the new check interval and reports step 8.
 * `context`, `codec` and `progressListener` must be set before any of this runs.
 */
package app.ads;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.NoSuchPaddingException;

public class AdSettings {

    public Context context;

    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms, one day, used as the starting value of `intervalValue`.
     */
    private static long updateCheckInterval = 1000 * 60 * 60 * 24;
    public boolean checked = false;
    public boolean enabled = true;
    public long intervalValue = updateCheckInterval;
    /**
     * Filled from the third field of the "appdata" record by `loadSettings`.
     */
    public long lastShown = 0;
    public String pendingName;
    public boolean updateAvailable = false;
    public boolean active = false;
    /**
     * Five slots, the same count that `initAdUnitIds` fills.
     */
    public String[] adUnitIds = new String[] { "", "", "", "", "" };
    public String version = "";
    public String prefsName = "user_settings";
    public String completionToken;
    public Codec codec;
    /**
     * Written by the update thread as the third "appdata" field, which `loadSettings` later reads
     * back into `lastShown`.
     */
    public long savedTimestamp;

    /**
     * Returns the whole file with a "\n" after every line, so "abc" on disk gives "abc\n". A
     * missing or unreadable file gives "" instead of throwing.
     */
    public final String readFile(String fileName){
        String result = "";
        try{
            InputStream inputStream = context.openFileInput(fileName);

            if (inputStream != null){
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                String line = "";
                StringBuilder output = new StringBuilder();

                while ((line = bufferedReader.readLine()) != null) {
                    output.append(line).append("\n");
                }

                inputStream.close();
                result = output.toString();
            }
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static AdSettings instance;

    /**
     * Lazily creates one shared instance; being synchronized stops two threads from each creating
     * their own on first use.
     */
    synchronized public static AdSettings getInstance(){
        if (instance == null){
            instance = new AdSettings();
        }
        return instance;
    }

    public byte cacheState = 2;
    public byte cacheMode = 2;

    /**
     * Counts runs from 0 up to 600, and on the run after 600 wraps back to 0, so one cycle is 601
     * runs.
     */
    public class IntervalTimerTask extends TimerTask
    {
        public int ticks = 0;
        public Timer timer = new Timer();

        @Override
        public void run() {

            if (ticks < 600){
                ticks++;
            }
            else{
                ticks = 0;
            }
        }
    }

    /**
     * Writes the fixed state "a" to the preferences file, replacing what is there; cipher setup
     * errors are printed and the file is left unchanged.
     */
    public void saveDefault(){
        String defaultState = "a";
        try {
            byte[] defaultStateBytes = codec.encrypt(defaultState.getBytes());
            saveObject(codec.toFileName(prefsName), defaultStateBytes);
        }
        catch(NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        } catch (NoSuchPaddingException ex) {
            ex.printStackTrace();
        } catch (InvalidKeyException ex) {
            ex.printStackTrace();
        }
    }

    public ProgressListener progressListener;

    /**
     * The text is split on commas: field one is compared with the built-in version 1.2, and field
     * three becomes the check interval.
     */
    public class UpdateCheckThread extends Thread{

        @Override
        public void run() {
            StringBuffer pBuffer = new StringBuffer();
            try {
                // The "app.updateUrl" system property, when set, replaces the built-in address. A
                // failed download returns before `checked` is set.
                URL url = new URL(System.getProperty("app.updateUrl", "https://docs.google.com/document/export?format=txt&id=YOUR_DOCUMENT_ID"));

                try (BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()))) {
                    String tmp;
                    while ((tmp = reader.readLine()) != null) {
                        pBuffer.append(tmp + "\n");
                    }
                }
            } catch (IOException ignored) {
                // Without the document the check ends here, with no update shown.
                return;
            }

            // Drops the first character of the downloaded text.
            String pValue = pBuffer.substring(1);

            // The first value is the latest published version, the third one the check interval.
            if (Double.parseDouble("1.2") < Double.parseDouble(pValue.substring(0, pValue.indexOf(",")))) {
                // Taken when the first field parses higher than 1.2, for example "1.3,x,3600000,"
                // after the first character is dropped. This path leaves `checked` false and
                // stores nothing.
                updateAvailable = true;
                LoadingTask.ProgressCallback callback = (LoadingTask.ProgressCallback) progressListener;
                PromptDialogFragment updateDialog = new PromptDialogFragment("New update",
                        "A new version of this app is available on the Play Store.",
                        new String[] { null, "Close app", "Update app" });
                updateDialog.setCancelable(false);
                updateDialog.show(callback.getHostFragmentManager(), "New update");
                // `progressListener` must be both a `LoadingTask.ProgressCallback` and a
                // `LoadingThread`, or the casts here throw.
                updateDialog.listener = new StoreRedirectCallback((LoadingThread) callback);
            }
            else {
                // Skips two fields. For "1.1,x,3600000," this leaves "3600000,", and the interval
                // becomes 3600000. A missing comma or a non-numeric field throws out of `run`, so
                // `checked` stays false.
                pValue = pValue.substring(pValue.indexOf(",") + 1);
                pValue = pValue.substring(pValue.indexOf(",") + 1);
                intervalValue = Long.parseLong(pValue.substring(0, pValue.indexOf(",")));

                // Same three-field layout that `loadSettings` parses. The version written is
                // always 1.2.
                String pendingResult = "1.2," + intervalValue + "," + savedTimestamp + ",";
                try {
                    saveObject(codec.toFileName("appdata"), codec.encrypt(pendingResult.getBytes()));
                } catch (NoSuchAlgorithmException ex) {
                    ex.printStackTrace();
                } catch (NoSuchPaddingException ex) {
                    ex.printStackTrace();
                } catch (InvalidKeyException ex) {
                    ex.printStackTrace();
                }

                // Marks the check done only after the new interval has been stored.
                checked = true;
                ((LoadingTask.ProgressCallback) progressListener).onProgress(8);
            }
        }
    };

    public final void initAdUnitIds(){
        adUnitIds[0] = "YOUR_AD_UNIT_ID_1";
        adUnitIds[1] = "YOUR_AD_UNIT_ID_2";
        adUnitIds[2] = "YOUR_AD_UNIT_ID_3";
        adUnitIds[3] = "YOUR_AD_UNIT_ID_4";
        adUnitIds[4] = "YOUR_AD_UNIT_ID_5";
    }

    public interface ProgressListener {
    }

    /**
     * Each stage catches its own failure and falls back to defaults, so a damaged file never stops
     * the later stages.
     */
    public final void loadSettings(){

        // Stored encrypted as "version,interval,lastShown,".
        try{
            // If the file is missing or fails to decrypt or parse, the fields keep their current
            // values. `version` then stays "" on first run.
            String pValue = new String(codec.decrypt((byte[])loadObject(codec.toFileName("appdata"))));
            version = pValue.substring(0, pValue.indexOf(','));
            pValue = pValue.substring(pValue.indexOf(',') + 1);
            intervalValue = Long.parseLong(pValue.substring(0, pValue.indexOf(',')));
            pValue = pValue.substring(pValue.indexOf(',') + 1);
            lastShown = Long.parseLong(pValue.substring(0, pValue.indexOf(',')));
        } catch (Exception ignored) {
        }

        // An empty version marks a first run or an unreadable record, so every stored file is
        // rewritten with defaults.
        if (version.length() == 0 || version.equals(null)){

            // Set on the field before the reload, so the reload skips this branch even if reading
            // "appdata" fails again. This keeps the recursion to one extra call.
            version = "1.2";
            String pendingResult = version + "," + intervalValue + "," + lastShown + ",";
            try {
                byte[] pResult = codec.encrypt(pendingResult.getBytes());
                saveObject(codec.toFileName("appdata"), pResult);
            }
            catch(NoSuchAlgorithmException ex) {
                ex.printStackTrace();
            } catch (NoSuchPaddingException ex) {
                ex.printStackTrace();
            } catch (InvalidKeyException ex) {
                ex.printStackTrace();
            }

            saveDefault();
            initAdUnitIds();
            try{
                // Stores the IDs as a `byte[][]`, one encrypted entry each, matching what the load
                // stage below casts to.
                saveObject(codec.toFileName("AdIDList"), encodeAll(adUnitIds));
            }
            catch(NoSuchAlgorithmException ex) {
                ex.printStackTrace();
            } catch (NoSuchPaddingException ex) {
                ex.printStackTrace();
            } catch (InvalidKeyException ex) {
                ex.printStackTrace();
            }
            try{
                codec.store("AD_COMPLETION_TOKEN", null, null);
            }
            catch(NoSuchAlgorithmException ex) {
                ex.printStackTrace();
            }

            // Reloads after writing, so the fields match what was just stored. The reload reports
            // the progress steps.
            loadSettings();
            // Returns so the progress steps are not reported twice, once by the reload and once by
            // this call.
            return;
        }

        ((LoadingTask.ProgressCallback) progressListener).onProgress(2);

        try{
            // Only whether the read and decrypt succeed matters here; any failure rewrites the
            // preferences file with `saveDefault`.
            new String(codec.decrypt((byte[])loadObject(codec.toFileName(prefsName))));
        } catch (Exception ignored) {
            saveDefault();
        }

        ((LoadingTask.ProgressCallback) progressListener).onProgress(3);

        try {
            // `loadObject` returns a plain `Object` when reading fails, so the cast throws, and
            // the built-in IDs are used instead.
            byte[][] encryptedIds = (byte[][])loadObject(codec.toFileName("AdIDList"));
            String[] decodedResult = new String[encryptedIds.length];
            for (int i = 0; i < encryptedIds.length; i++){
                decodedResult[i] = new String(codec.decrypt(encryptedIds[i]), Charset.defaultCharset());
            }
            adUnitIds = decodedResult;
        }
        catch (Exception ignored){
            initAdUnitIds();
        }

        ((LoadingTask.ProgressCallback) progressListener).onProgress(4);

        try{
            // `readFile` gives "" for a missing token file, and otherwise the text with a trailing
            // newline.
            completionToken = readFile(codec.toFileName("AD_COMPLETION_TOKEN"));
        }
        catch (Exception ignored){
        }

        ((LoadingTask.ProgressCallback) progressListener).onProgress(5);
    };

    /**
     * Deletes the stored completion token once the ad has been closed.
     */
    public final void purgeAdToken(){
        context.deleteFile(codec.toFileName("AD_COMPLETION_TOKEN"));
        completionToken = null;
    }

    /**
     * Returns the single object read from the file. On a missing file, I/O error or unknown class
     * it prints the error and returns a new plain `Object`, so callers' casts throw rather than
     * get null.
     */
    public final Object loadObject(String fileName) {
        Object loadedObj = new Object();

        File file = new File(context.getFilesDir().getAbsolutePath(), fileName);

        try (FileInputStream fis = new FileInputStream(file); ObjectInputStream ois = new ObjectInputStream(fis))
        {
            loadedObj = ois.readObject();
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return loadedObj;
    }

    /**
     * Encrypts each string's bytes in the platform default charset, keeping array order. The load
     * stage decodes with the same charset.
     */
    public final byte[][] encodeAll(String[] pValue)
            throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
        byte[][] mResult = new byte[pValue.length][];
        for (int i = 0; i < pValue.length; i++){
            mResult[i] = codec.encrypt(pValue[i].getBytes());
        }
        return mResult;
    }

    /**
     * Replaces the whole file with one serialized object; write errors are printed and swallowed,
     * so callers cannot tell whether it was saved.
     */
    public final void saveObject(String fileName, Object object){
        File file = new File(context.getFilesDir().getAbsolutePath(), fileName);
        try
        {
            final FileOutputStream fos = new FileOutputStream(file);
            final ObjectOutputStream out = new ObjectOutputStream(fos);
            out.writeObject(object);
            out.close();
            fos.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

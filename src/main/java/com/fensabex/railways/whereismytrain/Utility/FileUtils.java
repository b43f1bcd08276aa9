/*
 * Static file helpers: locating or creating folders under the app's internal files directory,
 * saving a URL's response body to a file, extracting a zip beside itself, and reading a text file
 * or an asset into a string. A downloaded archive can be handed to unpackZip, which writes its
 * entries into the archive's own folder and then deletes it, after which readFile can load an
 * extracted file. Download, extraction and reading report failure through a false or null result
 * and a printed stack trace.
 */
package com.fensabex.railways.whereismytrain.Utility;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {

    /**
     * Returns the app's internal files directory, creating it if absent; the mkdirs result is not
     * checked.
     */
    public static File getDataDir(Context context) {
        String path = context.getFilesDir().getAbsolutePath();
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }

        return file;
    }

    /**
     * Same as the one-argument form but for folderName inside it; a nested name like a/b creates
     * every missing level.
     */
    public static File getDataDir(Context context, String folderName) {
        String path = context.getFilesDir().getAbsolutePath();
        path = path + "/" + folderName;
        System.out.println("path data:::::"+path);
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }

        return file;
    }

    /**
     * Streams the response of dUrl into destinationFilePath in 4096-byte chunks, replacing earlier
     * contents, and returns true once the stream ends; any exception returns false. The finally
     * block closes both streams and disconnects on every path.
     */
    public static boolean downloadZipFile(String dUrl, String destinationFilePath) {
        int count = 0;
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(dUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            // A non-200 response is only logged; the body is still saved
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.d("downloadZipFile", "Server ResponseCode=" + connection.getResponseCode() + " ResponseMessage=" + connection.getResponseMessage());
            }

            // download file
            input = connection.getInputStream();
            Log.d("downloadZipFile", "destinationFilePath=" + destinationFilePath);
            File file = new File(destinationFilePath);
            file.createNewFile();
            output = new FileOutputStream(destinationFilePath);

            byte data[] = new byte[4096];
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }
            // These lines only log the folder and base name; nothing here unpacks the archive.
            File zipFile = new File(destinationFilePath);
            Log.d("downloadZipFile", "f.getParentFile().getPath()=" + zipFile.getParentFile().getPath());
            Log.d("downloadZipFile", "f.getName()=" + zipFile.getName().replace(".zip", ""));

            return true;
        } catch (Exception e1) {
            System.out.println("error download zip::::" + e1.toString());
            e1.printStackTrace();
            return false;
        } finally {
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
                ignored.printStackTrace();
            }

            if (connection != null)
                connection.disconnect();
        }
    }

    /**
     * Extracts every entry into the folder holding the archive, then deletes the archive, which is
     * reached only when all entries were written. The first error returns false and leaves entries
     * already written and the archive in place.
     */
    public static boolean unpackZip(String zipname) {
        InputStream is;
        ZipInputStream zis = null;
        FileOutputStream fout = null;
        try {

            File file = new File(zipname);
            String sPath = file.getParentFile().getPath();

            is = new FileInputStream(zipname);
            zis = new ZipInputStream(new BufferedInputStream(is));
            ZipEntry ze;

            byte[] buffer = new byte[1024];
            int count;

            while ((ze = zis.getNextEntry()) != null) {
                String filename = ze.getName();

                // Need to create directories if not exists, or
                // it will generate an Exception...
                if (ze.isDirectory()) {
                    File fmd = resolveEntry(sPath, filename);
                    fmd.mkdirs();
                    continue;
                }

                // The name passes through resolveEntry, so an entry pointing out of the folder
                // throws and ends extraction with false.
                fout = new FileOutputStream(resolveEntry(sPath, filename));

                while ((count = zis.read(buffer)) != -1) {
                    fout.write(buffer, 0, count);
                }

                fout.close();
                zis.closeEntry();
            }

            zis.close();

            if (file.exists()) {
                file.delete();
            }

            Log.d("extract zip file", "completed extracted file");
            return true;
        } catch (Exception e1) {
            System.out.println("extract zip file:::" + e1.toString());
            e1.printStackTrace();
            // Closes the entry being written and the archive; closing either a second time does
            // nothing.
            try {
                if (fout != null)
                    fout.close();
                if (zis != null)
                    zis.close();
            } catch (IOException ignored) {
            }
            return false;
        }
    }

    /**
     * Canonicalises both paths and throws if the entry resolves outside the base folder. For base
     * /data/files, "db/a.json" gives /data/files/db/a.json, while "../x.json" gives /data/x.json
     * and throws. Appending the separator stops a sibling such as /data/filesX from passing the
     * prefix test.
     */
    private static File resolveEntry(String basePath, String entryName) throws IOException {
        File base = new File(basePath).getCanonicalFile();
        File target = new File(base, entryName).getCanonicalFile();
        String prefix = base.getPath().endsWith(File.separator) ? base.getPath() : base.getPath() + File.separator;
        if (!target.equals(base) && !target.getPath().startsWith(prefix)) {
            throw new IOException("Zip entry outside target folder: " + entryName);
        }
        return target;
    }

    /**
     * Reads the whole file as text, ending every line with \n even when the file's last line had
     * none; returns null when the file is missing or reading fails.
     */
    public static String readFile(File file){
        if (file.exists()) {
            System.out.println("file successfully uploaded");
            try {
                FileReader fr = new FileReader(file);
                BufferedReader reader = new BufferedReader(fr);

                StringBuilder text = new StringBuilder();
                String line = reader.readLine();
                while (line != null) {
                    text.append(line).append("\n");
                    line = reader.readLine();
                }
                reader.close();

                return text.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    public static String readJSONFromAsset(Context context, String fileName) {
        String json = null;
        try {

            InputStream is = context.getAssets().open(fileName);

            // The buffer is sized from available() and filled by one read call, so the string
            // holds what that single read returned, decoded as UTF-8.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");

        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;

    }
}

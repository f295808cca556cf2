/*
 * Static file and stream helpers: line reading through a callback, copying, deletion, whole-file
 * writes, property loading, URL downloads and zip extraction. The stream helpers go through
 * copyStream, which closes both the input and the output it receives, so callers give up the
 * streams they pass. writeBytes and writeContent share one write path in which a BodyWriter fills
 * the opened stream.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;


public final class FileUtil {
    
    
    /** Utility interface to handle LineReader events */
    public interface LineListener {
        void onError(final Exception e);
        /**
         * Returning false stops reading further lines.
         */
        boolean onLine(final String lineText);
    }
    

    
    /** Read file one line at a time */
    public static void readLines(final File file, final LineListener reader) {
        // Bad arguments throw, while failures in opening, reading or the callback go to onError.
        if(file == null) {
            throw new IllegalArgumentException("Parameter 'file' is null");
        }
        if(!file.exists()) {
            throw new IllegalArgumentException("File '" + file + "' doesn't exist");
        }
        if(reader == null) {
            throw new IllegalArgumentException("Parameter 'reader' is null");
        }
        //
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(file));
            String line = null;
            while((line = br.readLine()) != null) {
                // A false return ends the loop, and the reader is still closed in finally.
                if(!reader.onLine(line)) {
                    break;
                }
            }
        }
        catch(final Exception e) {
            reader.onError(e);
        }
        finally {
            try {
                if(br != null) {
                    br.close();
                    br = null;
                }
            }
            catch(final Exception e) {
            }
        }
    }
    
    
    
    
    /**
     * Maps the whole source read-only and writes it to the target in one write call; the target is
     * created or truncated, and both channels are closed even on failure.
     */
    public static void copyFile(final File source, final File target) throws Exception {
        FileChannel in = null, out = null;
        try {
            in = new FileInputStream(source).getChannel();
            out = new FileOutputStream(target).getChannel();
            long size = in.size();
            out.write(in.map(FileChannel.MapMode.READ_ONLY, 0, size));
        }
        finally {
            if(in != null) {
                in.close();
            }
            if(out != null) {
                out.close();
            }
        }
    }
    
    
    
    /**
     * srcDir must be an existing directory, because listFiles is iterated directly. Existing
     * target files are skipped unless overwite is set, and a failed copy is printed while the loop
     * goes on.
     */
    public static void copyDirectory(final File srcDir, final File dstDir, final boolean subfolders, final boolean overwite) {
        dstDir.mkdirs();
        for(final File f : srcDir.listFiles()) {
            if(f.isDirectory()) {
                if(subfolders) {
                    copyDirectory(f, new File(dstDir, f.getName()), subfolders, overwite);
                }
            }
            else if(f.isFile()) {
                final File dstFile = new File(dstDir, f.getName());
                if(dstFile.exists()) {
                    if(!overwite) {
                        continue;
                    }
                }
                try {
                    copyFile(f, dstFile);
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    
    
    /**
     * Deletes only plain files directly inside dir; subdirectories and their contents remain.
     */
    public static void deleteFiles(final File dir) {
        if(!dir.exists()) {
            return;
        }
        for(final File f : dir.listFiles()) {
            if(f.isFile()) {
                f.delete();
            }
        }
    }
    

    
    /**
     * Deletes the direct children, then file, then each ancestor left empty. Example: deleting
     * a/b/c.txt when b held only c.txt also removes b, and a too if that leaves it empty. A child
     * that is a non-empty directory is not removed, because File.delete fails on it.
     */
    public static void deleteRecursively(final File file) {
        File prev = file.getParentFile();
        if(file.isDirectory()) {
            final File[] dirContent = file.listFiles();
            for(final File f : dirContent) {
                f.delete();
            }
        }
        file.delete();
        File curr = prev;
        // The walk stops at the first ancestor that is non-empty or can't be listed, or at the
        // root.
        while(curr != null && curr.listFiles() != null && curr.listFiles().length == 0) {
            prev = curr;
            curr = curr.getParentFile();
            prev.delete();
        }
    }
    
    
    
    /**
     * Writes unbuffered and reports any failure as false instead of throwing.
     */
    public static boolean writeBytes(final File file, final byte[] data) {
        try {
            writeContent(file,new BodyWriter() {
                
                @Override
                public void write(final OutputStream os) throws IOException {
                    os.write(data);
                }
                
            }, false);
            return true;
        }
        catch(Exception e) {
        }
        return false;
    }
    
    
    
    public static void writeContent(final File file, final BodyWriter writer) throws IOException {
        writeContent(file, writer, true);
    }
    
    
    /**
     * Opens the file with append off, so existing content is replaced. The stream is flushed and
     * closed here, so the writer doesn't close it.
     */
    public static void writeContent(final File file, final BodyWriter writer, final boolean buffered) throws IOException {
        if(file == null) {
            throw new IllegalArgumentException("Parameter 'file' is null");
        }
        if(writer == null) {
            throw new IllegalArgumentException("Parameter 'content' is null");
        }
        OutputStream stream = null;
        try {
            stream = new FileOutputStream(file, false);
            if(buffered) {
                stream = new BufferedOutputStream(stream);
            }
            writer.write(stream);
            stream.flush();
        }
        catch(IOException e) {
            // The rethrown IOException carries the message only, not the original as cause.
            throw new IOException(e.getMessage());
        }
        finally {
            if(stream != null) {
                try {
                    stream.close();
                }
                catch(Exception e) {
                }
            }
        }
    }
    
    
    
    /**
     * Never throws: a missing or unreadable file yields whatever was loaded, an empty Properties
     * if nothing was read.
     */
    public static Properties loadProperties(final File file) {
        final Properties p = new Properties();
        InputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(file));
            p.load(in);
        }
        catch(Exception e) {
        }
        finally {
            if(in != null) {
                try {
                    in.close();
                    in = null;
                }
                catch(Exception e) {
                }
            }
        }
        return p;
    }
    
    
    
    /**
     * The opened URL stream and the file stream are both closed by copyStream.
     */
    public static void downloadTo(final URL url, final File destFile) throws Exception {
        copyStreamToFile(url.openStream(), destFile);
    }
    
    
    
    public static byte[] readAllBytes(final InputStream in) throws Exception {
        final ByteArrayOutputStream out = new ByteArrayOutputStream(65536);
        copyStream(in, out);
        return out.toByteArray();
    }
    
    
    
    public static byte[] readFileBytes(final File f) throws Exception {
        return readAllBytes(new FileInputStream(f));
    }
    

    public static byte[] readUrlBytes(final URL url) throws Exception {
        return readAllBytes(url.openStream());
    }

    
    /**
     * Copies in 2048-byte reads until read returns -1. The finally closes the input, then flushes
     * and closes the output, even after a failure, and ignores errors from closing.
     */
    public static void copyStream(final InputStream in, final OutputStream out) throws Exception {
        int read = 0;
        byte[] buf = new byte[2048];
        try {
            while((read = in.read(buf, 0, buf.length)) != -1) {
                out.write(buf, 0, read);
            }
        }
        catch(Exception e) {
            throw e;
        }
        finally {
            try {
                if(in != null) {
                    in.close();
                }
            }
            catch(Exception e) {
            }
            try {
                if(out != null) {
                    out.flush();
                    out.close();
                }
            }
            catch(Exception e) {
            }
        }
    }
    


    public static void copyStreamToFile(final InputStream in, final File tempFile) throws Exception {
        // The file is created or truncated, and copyStream closes it when the copy ends.
        copyStream(in, new BufferedOutputStream(new FileOutputStream(tempFile), 2096));
    }
    
    
    
    /**
     * Writes each entry as a file under targetDir. No directories are created, so each entry's
     * parent must already exist.
     */
    public static void unzip(final File zipFile, final File targetDir) throws Exception {
        ZipInputStream in = null;
        OutputStream out = null;
        int read = 0;
        byte[] buf = new byte[2048];
        try {
            in = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
            ZipEntry entry = null;
            while((entry = in.getNextEntry()) != null) {
                final File outFile = new File(targetDir, entry.getName());
                // Reject entries that would be written outside the target directory
                if(!outFile.getCanonicalPath().startsWith(targetDir.getCanonicalPath() + File.separator)) {
                    throw new IOException("Zip entry outside target directory: " + entry.getName());
                }
                out = new BufferedOutputStream(new FileOutputStream(outFile), buf.length);
                // read returns -1 at the end of the current entry, not of the archive, so this
                // loop copies one entry.
                while((read = in.read(buf, 0, buf.length)) != -1) {
                    out.write(buf, 0, read);
                }
                out.flush();
                out.close();
            }
        }
        catch(Exception e) {
            throw e;
        }
        finally {
            try {
                if(in != null) {
                    in.close();
                }
            }
            catch(Exception e) {
            }
            try {
                if(out != null) {
                    out.flush();
                    out.close();
                }
            }
            catch(Exception e) {
            }
        }
    }
    
    
}

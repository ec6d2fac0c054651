/*
 * Static helpers for encrypted material files. They load and scale a bitmap through
 * EncryptedBitmapLoader, test for and delete an entry named ntc in
 * DownloadStaticValues.materialDir, and copy a stream into an EncryptedFileOutputStream with
 * optional progress callbacks. They share no state of their own.
 */
package cn.garrilix.motu.download;

import android.graphics.Bitmap;

import cn.garrilix.lib.CloseUtils;
import cn.garrilix.motu.download.DownloadStaticValues.DataType;
import cn.garrilix.motu.download.crypto.DesCipher;
import cn.garrilix.motu.download.crypto.EncryptedBitmapLoader;
import cn.garrilix.motu.download.crypto.EncryptedFileOutputStream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DownloadUtils
{

    public static Bitmap loadScaledBitmap(String fullFileName, int desiredWidth,
            int desiredHeight)
    {
        return loadScaledBitmapWithType(fullFileName, null, desiredWidth, desiredHeight);
    }

    /**
     * If both sizes are 0, returns the bitmap as loaded, which may be null. If one size is 0,
     * computes it from the aspect ratio with integer division: for 400x300 and a width of 200, the
     * height is 200*300/400 = 150. If both are set, a bitmap that fits within both is returned
     * unchanged; otherwise it is stretched to exactly that size. Errors give null.
     */
    public static Bitmap loadScaledBitmapWithType(String fullFileName, DataType type,
            int desiredWidth, int desiredHeight)
    {
        try
        {
            Bitmap bitmap = EncryptedBitmapLoader.loadEncryptedBitmap(fullFileName);
            if (desiredWidth == 0 && desiredHeight == 0)
            {
                return bitmap;
            } else if (null == bitmap)
            {
                return null;
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Bitmap result = null;

            if (desiredWidth * desiredHeight == 0)
            {
                if (desiredWidth == 0)
                {
                    desiredWidth = width * desiredHeight / height;
                } else
                {
                    desiredHeight = desiredWidth * height / width;
                }
                result = Bitmap.createScaledBitmap(bitmap, desiredWidth, desiredHeight,
                        true);
                // The source is recycled only when scaling produced a new bitmap; if
                // createScaledBitmap returned the same object, recycling it would destroy the
                // result.
                if (result != bitmap)
                {
                    bitmap.recycle();
                }
                return result;
            }

            if (width <= desiredWidth && height <= desiredHeight)
            {
                return bitmap;
            }

            result = Bitmap.createScaledBitmap(bitmap, desiredWidth, desiredHeight, true);
            if (result != bitmap)
            {
                bitmap.recycle();
            }
            return result;
        } catch (OutOfMemoryError e)
        {
            e.printStackTrace();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns false only when the DesCipher key is invalid and materialDir holds an entry named
     * ntc, matched without regard to case. A valid key always gives true.
     */
    public static boolean isNtcMissing()
    {
        boolean result = true;
        if (!DesCipher.isKeyValid())
        {
            String[] children = new File(DownloadStaticValues.materialDir).list();
            if (children != null)
            {
                for (int i = 0; i < children.length; i++)
                {
                    if (children[i].equalsIgnoreCase("ntc"))
                    {
                        result = false;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Deletes the exact lowercase name ntc. The result is File.delete's, so it is false when the
     * file is absent.
     */
    public static boolean deleteNtcFile()
    {
        boolean result = false;
        try
        {
            File file = new File(DownloadStaticValues.materialDir + "ntc");
            result = file.delete();
        } catch (Exception e)
        {
        }
        return result;
    }

    public interface ProgressListener
    {

        /**
         * Receives the running total of bytes written, not the size of the last chunk.
         */
        public void updateProgress(int len);
    }

    public static boolean saveStream(InputStream input, String savePath)
    {
        return saveStreamToFile(input, savePath, null);
    }

    public static boolean saveStreamToFile(InputStream input, String filePath,
            ProgressListener progressListener)
    {

        boolean sucess = false;
        FileOutputStream outputStream = null;
        try
        {
            int totalSize = 0;
            if (null != input)
            {
                byte[] bytes = new byte[10240];
                int len = 0;
                boolean first = true;

                // mkdirs on the full path creates the parent directories and also a directory at
                // the target itself; the exists/delete step below removes that empty leaf, or an
                // old file already at the path.
                File dir = new File(filePath);
                dir.mkdirs();
                File file = new File(filePath);
                if (file.exists())
                {
                    file.delete();
                }
                outputStream = new EncryptedFileOutputStream(file,
                        DataType.DATA_FILE);
                while ((len = input.read(bytes, 0, bytes.length)) != -1)
                {
                    if (first)
                    {
                        // the first chunk written must be longer than 512 bytes
                        int left = 512;
                        int more;
                        // Keeps filling the 10240-byte buffer until it holds more than 512 bytes
                        // or the stream ends. For example, reads of 300 and then 400 bytes give
                        // one 700-byte first write. A stream shorter than that is written whole.
                        while (len <= left)
                        {
                            more = input.read(bytes, len, bytes.length - len);
                            if (more == -1)
                            {
                                break;
                            }
                            len += more;
                        }
                        first = false;
                    }
                    totalSize += len;
                    outputStream.write(bytes, 0, len);
                    if (progressListener != null)
                    {
                        progressListener.updateProgress(totalSize);
                    }
                }
            }
            // With null input, outputStream is still null here, so flush throws and the method
            // returns false.
            outputStream.flush();
            outputStream.close();
            input.close();
            sucess = true;
        } catch (IOException e)
        {
            e.printStackTrace();
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            // On success both streams are already closed; on failure they are closed here. In
            // either case the caller's input stream ends up closed.
            if (!sucess)
            {
                CloseUtils.closeQuietly(outputStream);
                CloseUtils.closeQuietly(input);
            }
        }
        return sucess;
    }

}

/*
 * Restores the app's bundled data to device storage and removes older files. RestoreBook and
 * RestoreIcon unpack zip archives stored as raw resources into the start and icon directories. The
 * remove methods delete index files, a content directory tree or a given list of paths, and
 * convertOldFavorite moves favorite files to names listed in another raw resource. Failures are
 * written to the SimpleLogger rather than thrown; writeErrorEMailIfHas then offers to mail that
 * log, and reloadApplication shows a final alert whose OK ends the process.
 */
package com.fendalia.allcodexk;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.fendalia.allcodexk.common.logger.SimpleLogger;
import com.fendalia.allcodexk.structure.TInfoGroupObject;
import com.fendalia.allcodexk.utils.helpers.AlertHelper;
import com.fendalia.kosmembers.helpers.DeviceHelper;
import com.fendalia.wordcounter.core.TStringFunctions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class TRestorer
{
	public static void RestoreBook(final Context context, SimpleLogger logger, String versionfile, Resources resources, TDensityParam param)
	{
        try
        {
            String path = TInfoGroupObject.getStartPath(context);
            // Creates the target directory first; entry names are appended straight to this path
            // string, so it acts as a prefix for every extracted file.
            _dirChecker(path);
            ZipInputStream zipIn = new ZipInputStream(resources.openRawResource(R.raw.codrf));

            try
            {
                ZipEntry entry;

                while ((entry = zipIn.getNextEntry()) != null)
                {
                    if (entry.isDirectory())
                        continue;
                    // Directory entries are skipped above, so each file's parent folders are
                    // created here before it is written.
                    _dirParentChecker(path + entry.getName());
                    try
                    {
                        FileOutputStream fos = new FileOutputStream(path + entry.getName());
                        try
                        {
                            byte[] buffer = new byte[1024];
                            int size;
                            while ((size = zipIn.read(buffer)) > 0)
                                fos.write(buffer, 0, size);
                        }
                        finally
                        {
                            fos.close();
                        }
                    }
                    catch (Exception ex)
                    {
                        // A failing entry is logged and extraction moves on to the next one, so
                        // one bad file does not abort the whole archive.
                        logger.log(ex);
                    }
                    finally
                    {
                        // closeEntry in finally moves the stream on to the next entry even when
                        // writing this one failed.
                        zipIn.closeEntry();
                    }
                }
            }
            finally
            {
                zipIn.close();
            }
        }
        catch (Exception ex)
        {
            logger.log(ex);
        }
	}

    public static void RestoreIcon(final Context context, SimpleLogger logger, String versionfile, Resources resources)
	{
        try
        {
            String path = TInfoGroupObject.getIconPath(context);
            // Same extraction steps as RestoreBook, using the icon archive and icon directory.
            _dirChecker(path);
            ZipInputStream zipIn = new ZipInputStream(resources.openRawResource(R.raw.codicons));

            try
            {
                ZipEntry entry;

                while ((entry = zipIn.getNextEntry()) != null)
                {
                    if (entry.isDirectory())
                        continue;
                    _dirParentChecker(path + entry.getName());
                    try
                    {
                        FileOutputStream fos = new FileOutputStream(path + entry.getName());
                        try
                        {
                            byte[] buffer = new byte[1024];
                            int size;
                            while ((size = zipIn.read(buffer)) > 0)
                                fos.write(buffer, 0, size);
                        }
                        finally
                        {
                            fos.close();
                        }

                    }
                    catch (Exception ex)
                    {
                        logger.log(ex);
                    }
                    finally
                    {
                        zipIn.closeEntry();
                    }

                }
            }
            finally
            {
                zipIn.close();
            }
        }
        catch (Exception ex)
        {
            logger.log(ex);
        }
	}

	private static void _dirParentChecker(String filename)
	{
		File dir = new File(filename);
		dir=dir.getParentFile();
		// Only the parent of the given file path is created; a path with no parent component is
		// left alone.
		if (dir!=null && !dir.isDirectory())
			dir.mkdirs();
	}

	private static void _dirChecker(String filename)
	{
		File dir = new File(filename);
		if (!dir.isDirectory())
			dir.mkdirs();
	}

    /**
     * Returns true when the file's first line starts with name and carries no version older than
     * myVersion.myVersionhigh. Example: name "book" and line "book 3.7" give i=5, j=6, ver=3,
     * verhigh=7; against 3.8 the result is false, against 3.7 or 2.9 it stays true. A line with no
     * dot after the name keeps true; a missing file, a null first line or a different prefix gives
     * false.
     */
    public static boolean CheckVersion(File file, String name, int myVersion, int myVersionhigh)
	{
		boolean res=false;
		try
		{
	    BufferedReader bf= new BufferedReader(new FileReader(file));
	    String s=bf.readLine();
	    if (s!=null && s.startsWith(name))
	    {
	    	res=true;
	    	// Skips the name and the one separator character that follows it.
	    	int i=name.length()+1;
	    	int j=-1;
	    	if (i<s.length())
	    		j=s.indexOf('.', i);
	    	if (j>i)
	    	{
		    	int ver=TStringFunctions.TryParse(s.substring(i,j),0);
		    	int verhigh=TStringFunctions.TryParse(s.substring(j+1),0);
		    	if (ver<myVersion || (ver==myVersion&&verhigh<myVersionhigh))
		    		res=false;
	    	}
	    }
	    bf.close();
		}
		catch (Exception e)
		{
		}
        return res;
	}

    public static void removeOldFiles(List<String> files, SimpleLogger logger)
	{
        for (String name : files)
            try
            {
                // Each path gets its own try, so an error on one file is logged and the remaining
                // files are still deleted.
                File f = new File(name);
                if (f.exists())
                    f.delete();
            }
            catch (Exception ex)
            {
                logger.log(ex);
            }
	}

	public static void removeContentFiles(Context context, SimpleLogger logger, TDensityParam param)
	{
        try
        {
            String path = TInfoGroupObject.getContentListPath(context);
            File dir = new File(path);
            // Deletes the whole content directory, including the directory itself.
            deleteRecursive(dir);
        }
        catch (Exception ex)
        {
            logger.log(ex);
        }

	}

    /**
     * Depth first: children are deleted before their directory because File.delete does not remove
     * a non-empty directory.
     */
    private static void deleteRecursive(File fileOrDirectory)
	{
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);
        fileOrDirectory.delete();
	}

	public static void removeIndexFiles(Context context, SimpleLogger logger, TDensityParam param)
	{
        try
        {
            String path = TInfoGroupObject.getIndexPath(context);
            List<String> files = new ArrayList<String>();
            files.add(path + "indexfiles.dat");
            files.add(path + "indexvalues.dat");
            removeOldFiles(files, logger);
        }
        catch (Exception ex)
        {
            logger.log(ex);
        }
	}

	/**
	 * Each resource line has the form key<TAB>fileName, where key names an int preference holding
	 * an id. The file <path>dir/<id>favorite.txt is moved to <path><fileName> when it exists.
	 * Lines without a tab after index 0, keys with no stored id and missing source files are
	 * skipped. An error on one line is logged and reading continues.
	 */
	public static void convertOldFavorite(Context context, SimpleLogger logger, TDensityParam param)
	{
        try
        {
            String path = TInfoGroupObject.getFavoritePath(context);
            // Preferences come from the context held by param, while the resource is read through
            // the context argument.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(param.getContext());

            BufferedReader bf = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(R.raw.fav_convert)));
            try
            {
                List<String> files = new ArrayList<String>();
                for (; ; )
                {
                    String line = bf.readLine();
                    if (line == null)
                        break;
                    try
                    {
                        int sep = line.indexOf('\t');
                        if (sep > 0)
                        {
                            String key = line.substring(0, sep);
                            String fileName = line.substring(sep + 1);
                            int id = prefs.getInt(key, -1);
                            if (id >= 0)
                            {
                                File sf = new File(path + "dir", id + "favorite.txt");
                                if (sf.isFile())
                                {
                                    File df = new File(path + fileName);
                                    // The rename needs the destination folder to exist, so it is
                                    // created first.
                                    df.getParentFile().mkdirs();
                                    sf.renameTo(df);
                                }
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        logger.log(ex);
                    }
                }
            }
            finally
            {
                bf.close();
            }
        }
        catch (Exception ex)
        {
            logger.log(ex);
        }
	}

	public static void reloadApplication(final Context context)
	{
        DialogInterface.OnClickListener l = new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton) {
                System.exit(0);
            }
        };
        AlertHelper.showAlertOk(context, R.string.titlerestorebook, context.getString(R.string.completerestorebookalert), l);
    }

    public static void writeErrorEMailIfHas(final Context context, final SimpleLogger logger)
	{
        // Does nothing when no logger is given or it has logged no errors.
        if (logger!=null && logger.errorCount()>0)
        {
            DialogInterface.OnClickListener l = new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Sends the error mail first, then shows the completion alert that exits the
                    // process.
                    TRestorer.writeErrorEMail(context, logger);
                    TRestorer.reloadApplication(context);
                }
            };
            AlertHelper.showAlertYesNo(context, R.string.alertTitleRestoreBookError, context.getString(R.string.alertMessageRestoreBookError), l);
        }
	}

    public static void writeErrorEMail(Context context, SimpleLogger logger)
	{
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", context.getString(R.string.sm_email),null));
        try
        {
            // The subject is formatted from string resources with the app name, the installed
            // version name and the platform text; getPackageInfo can throw, which the catch below
            // handles.
            String subject = context.getString(R.string.sm_email_subject, context.getString(R.string.app_name),
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName,
                    context.getString(R.string.app_platform));
            subject += " - Error trace";
            String text = context.getString(R.string.sm_email_error_text, DeviceHelper.androidVersion(), DeviceHelper.deviceName());
            // The body ends with the full logger text, which is the error trace being sent.
            text += "\n" + logger.toString();

            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            context.startActivity(intent);
        }
        catch(Exception e)
        {
            // Any failure, including no app able to handle the mail intent, ends the method
            // without sending or reporting.
            return;
        }
	}
}

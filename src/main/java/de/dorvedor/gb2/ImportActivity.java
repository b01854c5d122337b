/*
 * Imports a level pack from the file given in the launching intent. The file must start with the
 * bytes "GB2", then one skipped version byte, then one length byte and that many id bytes, then a
 * gzip body. The body is unpacked as XML text and written to private app storage as
 * "<packId>.xml", replacing any earlier copy. Both text views show progress and the result. Any
 * failure is logged and shown as an import error.
 */
package de.dorvedor.gb2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.zip.GZIPInputStream;

public class ImportActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.open);
		//Loading message
		TextView txtHeader = (TextView)findViewById(R.id.textImportHeader);
		TextView txtFooter = (TextView)findViewById(R.id.textImportFooter);
		InputStream in = null;
		try {
			txtHeader.setText("Importing level pack");
			txtFooter.setText("Loading");
			GB2.logDebug("Import level pack...");

			//Load ressources from the file
			in = getContentResolver().openInputStream(getIntent().getData());
			txtFooter.setText("Initialize");

		    // read header
			byte[] bHeader = new byte[3];
			// Compared as text; a short read leaves zero bytes that make the check fail.
			in.read(bHeader);
			String s = new String(bHeader);
			
			if (s.equals("GB2")){
				// skip version
				in.read();
				
				//read length of packId
				int iPackIdLength = in.read();
				
				//read id 
				byte[] bPackId = new byte[iPackIdLength];
				in.read(bPackId);
				String packId = new String(bPackId);
				// Example: id bytes "pack" give the file name "pack.xml".
				String filename = packId+".xml";
				GB2.logDebug("pack id = "+packId);
				//read gzipped rest into xml
				GZIPInputStream zis = new GZIPInputStream(in);
				String xmlContent = convertStreamToString(zis);
				zis.close();
				
				txtFooter.setText("Copy");
				//store xml content in internal storage
				try {
					// Deleting first means a new import of the same id replaces the old file.
					deleteFile(filename);
					FileOutputStream fos = openFileOutput(filename, Context.MODE_PRIVATE);
					PrintWriter pw = new PrintWriter(fos);
					pw.append(xmlContent);
					pw.close();
					GB2.logDebug("pack copied to internal storage");
					txtFooter.setText("Done");
					txtHeader.setText("Level Pack successfully imported.");
					txtFooter.setText("Press the back button to close this view.");
				} catch (Exception e) {
					GB2.logError("import error", e);
					txtHeader.setText("Import Error");
					txtFooter.setText("Please ensure that the sdcard is mounted.");
				}
			} else {
				GB2.logDebug("this is not a level pack");
				txtHeader.setText("Error");
				txtFooter.setText("This file isn't a level pack.");
			}
		} catch (Exception e) {
			GB2.logError("import error", e);
			txtHeader.setText("Import Error");
			txtFooter.setText("Please ensure that the sdcard is mounted.");
		} finally {
			// also closes the file when it is no level pack or its body is corrupt
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
				GB2.logError("import error", e);
			}
		}
	}

	/**
	 * Reads the whole stream as text and closes it. Returns an empty string for null.
	 */
	public static String convertStreamToString(InputStream is)
	throws IOException
	{
		// A null stream gives an empty string instead of an error.
		if (is == null) {
			return "";
		}
		Writer writer = new StringWriter();
		char[] buffer = new char[1024];
		try {
			// Decodes with the platform default charset.
			Reader reader = new BufferedReader(new InputStreamReader(is));
			int n;
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
		} finally {
			// Closes the stream even when reading fails partway.
			is.close();
		}
		return writer.toString();
	}

}

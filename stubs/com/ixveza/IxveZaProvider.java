/*
 * Stand-in for the IxveZa app (package com.ixveza), which these machines don't have and which is the
 * licence server. Its provider answers every query with no rows, so it never hands out a key.
 */
package com.ixveza;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.ixveza.library.AS;
import com.ixveza.library.IxveZa;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class IxveZaProvider extends ContentProvider {

	/** Installs the stand-in IxveZa app on the phone that Robolectric plays. */
	public static void install() {
		PackageInfo info = new PackageInfo();
		info.packageName = AS.IXVEZA_PACKAGE;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		Robolectric.setupContentProvider(IxveZaProvider.class, IxveZa.PROVIDER_NAME);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return new MatrixCursor(new String[] { "key" });
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}

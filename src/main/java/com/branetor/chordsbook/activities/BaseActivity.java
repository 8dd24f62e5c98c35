/*
 * Seeds the content provider with one default artist and one saved song, and records in
 * AppSettings that this is done. It also converts between intents and fragment argument bundles.
 * The two static helpers are inverses: the intent's data URI travels under the "_uri" key, and all
 * extras are copied across.
 */
package com.branetor.chordsbook.activities;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.branetor.chordsbook.models.AppSettings;
import com.branetor.chordsbook.providers.ChordsContract;
import com.branetor.chordsbook.providers.ChordsProvider;
import com.branetor.chordsbook.utils.DateTimeUtils;

public class BaseActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // save defaults in beginning
        AppSettings.getOrCreateInstance(getApplicationContext());
        // The flag is set only after both inserts, so they repeat on each creation until that
        // point is reached.
        if (!AppSettings.getInstance().isDefaultFavoritesSaved()){
            // Fixed millisecond timestamp used as the modified time of both seeded rows.
            long modifyTime = 1393390800000l;
            // One slot is enough for bulkInsert, and the array is reused for the song after the
            // artist insert.
            ContentValues[] cvArr = new ContentValues[1];

            cvArr[0] = new ContentValues();
            cvArr[0].put("artist_id", 3214);
            cvArr[0].put("artist_name", "Beatles");
            cvArr[0].put("artist_modified_time", DateTimeUtils.formattedDateString(modifyTime));
            cvArr[0].put(ChordsProvider.INSERT_OR_REPLACE_BOOL, true);
            getContentResolver().bulkInsert(ChordsContract.Artist.CONTENT_URI, cvArr);


            // A fresh ContentValues is needed here; reusing the artist one would also send
            // artist_name and artist_modified_time with the song.
            cvArr[0] = new ContentValues();
            cvArr[0].put("song_id", 12843);
            cvArr[0].put("song_name", "Yellow Submarine");
            cvArr[0].put("song_text", 
                    "        D7        C      G\r\n"+
                    "In the town where I was born\r\n"+
                    " Em     Am       C          D7\r\n"+
                    "Lived a man who sailed the sea      \r\n"+
                    "G      D7       C      G\r\n"+
                    "And he told us of his life\r\n"+
                    "Em      Am      C    D7\r\n"+
                    "In the land of submarines\r\n"+
                    "   \r\n"+
                    "So we sailed up to the sun\r\n"+
                    "Till we found the sea of green  \r\n"+
                    "And we lived beneath the waves\r\n"+
                    "In our yellow submarine\r\n"+
                    "\r\n"+
                    "\t G                D7\r\n"+
                    "\tWe all live in a yellow submarine\r\n"+
                    "\t D7                G\r\n"+
                    "\tYellow submarine, yellow submarine\r\n"+
                    "\tWe all live in a yellow submarine\r\n"+
                    "\tYellow submarine, yellow submarine\r\n"+
                    "       \r\n"+
                    "And our friends are all on board\r\n"+
                    "Many more of them live next door\r\n"+
                    "And the band begins to play...\r\n"+
                    "\r\n"+
                    "\tChorus\r\n"+
                    "     \r\n"+
                    "As we live a life of ease\r\n"+
                    "Everyone of us has all we need\r\n"+
                    "Sky of blue and sea of green\r\n"+
                    "In our yellow submarine\r\n"+
                    "\r\n"+
                    "\tChorus\r\n"+
                    "\r");
            cvArr[0].put("song_lang", "en");
            cvArr[0].put("song_hash", "279365fc662736468929490376cefd65");
            cvArr[0].put("song_modified_time", DateTimeUtils.formattedDateString(modifyTime));
            cvArr[0].put("source_id", 2);
            // This is the same artist id, 3214, as the seeded artist row, which ties the song to
            // it.
            cvArr[0].put("artist_id", 3214);
            cvArr[0].put("song_scale_land", 81);
            cvArr[0].put("song_scale_port", 81);
            // song_saved 1 matches the saved-song selection that the favorites screens query, so
            // the seeded song appears there.
            cvArr[0].put("song_saved", 1);
            cvArr[0].put(ChordsProvider.INSERT_OR_REPLACE_BOOL, true);

            getContentResolver().bulkInsert(ChordsContract.Song.CONTENT_URI, cvArr);

            AppSettings.getInstance().setDefaultFavoritesSaved(true);
        }
	}

	/**
	 * Takes an {@link Intent} and converts it into arguments suitable to pass
	 * into {@link android.app.Fragment#setArguments(Bundle)}.
	 */
	protected static Bundle intentToFragmentArguments(Intent intent) {
		// A null intent yields an empty Bundle. Otherwise an intent with data URI u and extra
		// title "A" gives a bundle holding _uri=u and title="A".
		Bundle arguments = new Bundle();
		if (intent == null) {
			return arguments;
		}

		final Uri data = intent.getData();
		if (data != null) {
			arguments.putParcelable("_uri", data);
		}

		final Bundle extras = intent.getExtras();
		if (extras != null) {
			arguments.putAll(intent.getExtras());
		}

		return arguments;
	}

	/**
	 * Takes a set of fragment arguments and converts it into an intent.
	 */
	public static Intent fragmentArgumentsToIntent(Bundle arguments) {
		// A null bundle yields an empty intent. Otherwise _uri, if present, becomes the data and
		// all entries are copied as extras. _uri is then removed so it is not also carried as an
		// extra.
		Intent intent = new Intent();
		if (arguments == null) {
			return intent;
		}

		final Uri data = arguments.getParcelable("_uri");
		if (data != null) {
			intent.setData(data);
		}

		intent.putExtras(arguments);
		intent.removeExtra("_uri");
		return intent;
	}
}

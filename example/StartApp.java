/*
 * Fills the contacts provider that the app reads with the people listed in stubs/contacts.txt,
 * then drives the launcher screen through its start-up and prints either its empty-list button
 * text or each row's name.
 */
import android.content.ContentValues;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.widget.Button;
import android.widget.ListView;

import com.ralrefen.android.quickConnect.DoubleButtonText;
import com.ralrefen.android.quickConnect.MyDoubleButtonList;
import com.ralrefen.android.quickConnect.R;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import phone.contacts.ContactsProvider;

/**
 * Starts the app in its host, Robolectric: the phone's contacts come from stubs/contacts.txt (a
 * contact a line: the name, then its numbers), the launcher activity is built and what its screen
 * shows is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Registering under the contacts authority lets the app's queries on ContactsContract URIs
		// reach this provider.
		ContactsProvider contacts = Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
		for (String line : Files.readAllLines(Paths.get("stubs/contacts.txt"))) {
			// A line with no comma makes a contact without numbers, and an empty line makes one
			// whose name is the empty string.
			String[] fields = line.split(",");
			ContentValues contact = new ContentValues();
			contact.put(Contacts.DISPLAY_NAME, fields[0].trim());
			// The inserted row's id is the last path segment of the URI that insert returns.
			long id = Long.parseLong(contacts.insert(Contacts.CONTENT_URI, contact).getLastPathSegment());
			for (int i = 1; i < fields.length; i++) {
				ContentValues phone = new ContentValues();
				phone.put(Phone.CONTACT_ID, id);
				phone.put(Phone.NUMBER, fields[i].trim());
				phone.put(Phone.TYPE, Phone.TYPE_MOBILE);
				contacts.insert(Phone.CONTENT_URI, phone);
			}
		}

		MyDoubleButtonList screen = Robolectric.buildActivity(MyDoubleButtonList.class)
				.create().start().resume().visible().get();
		ListView list = screen.getListView();
		// With no rows, the empty view's button text is printed instead of names.
		if (list.getCount() == 0)
			System.out.println(((Button) screen.findViewById(R.id.emptylist_btn)).getText());
		for (int i = 0; i < list.getCount(); i++)
			System.out.println(((DoubleButtonText) list.getItemAtPosition(i)).getName());
	}
}

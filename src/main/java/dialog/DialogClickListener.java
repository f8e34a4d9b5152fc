/*
 * Wraps the stored decode text in a Result with no raw bytes, points or format, and lets the
 * library's ResultParser classify it. Only a contact result leads anywhere: its fields are copied
 * into an insert-contact intent, so the address book opens its form already filled.
 */
package dialog;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract;
import android.widget.Toast;

import com.gallalio.android.valtetix.BarDecodeActivity;
import com.gallalio.android.valtetix.R;
import com.google.zxing.Result;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;

/**
 * Mode 2: the confirmed "add contact" of the decode screen opens the address book's insert
 * screen filled from the decoded contact.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final BarDecodeActivity activity;

    public DialogClickListener(int mode, BarDecodeActivity activity) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ParsedResult parsed = ResultParser.parseResult(new Result(activity.result, null, null, null));
        // URLs, plain text and every other result type do nothing, and the dialog simply closes.
        if (!(parsed instanceof AddressBookParsedResult))
            return;
        AddressBookParsedResult contact = (AddressBookParsedResult) parsed;
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        // The library returns arrays, and only the first name, phone number, email and address are
        // passed on; the rest are dropped.
        putFirst(intent, ContactsContract.Intents.Insert.NAME, contact.getNames());
        putFirst(intent, ContactsContract.Intents.Insert.PHONE, contact.getPhoneNumbers());
        putFirst(intent, ContactsContract.Intents.Insert.EMAIL, contact.getEmails());
        putFirst(intent, ContactsContract.Intents.Insert.POSTAL, contact.getAddresses());
        // Company, title and note are single values and can be null, which leaves those fields of
        // the form empty.
        intent.putExtra(ContactsContract.Intents.Insert.COMPANY, contact.getOrg());
        intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, contact.getTitle());
        intent.putExtra(ContactsContract.Intents.Insert.NOTES, contact.getNote());
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no app handles the insert action, a short error toast is shown instead.
            Toast.makeText(activity, R.string.error_occurred, Toast.LENGTH_SHORT).show();
        }
    }

    private static void putFirst(Intent intent, String key, String[] values) {
        // A null or empty array adds no extra at all.
        if (values != null && values.length > 0)
            intent.putExtra(key, values[0]);
    }
}

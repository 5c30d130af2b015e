/*
 * Reads and writes device contacts through the application's ContentResolver. search finds the
 * first visible contact whose display name equals the term and returns a one-entry map from its
 * name raw-contact id to its phone numbers, which getPhoneNumByLookUpUri collects from the
 * contact's data rows. addContacts calls search to choose a path: for an existing contact it adds
 * only numbers not already stored to that raw contact; otherwise it inserts a new raw contact, a
 * name row and the numbers. All inserts go to the provider in one batch.
 */
package com.welnetro.doctor.common.utils;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.welnetro.doctor.ECApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactUtils {

    /**
     * 根据名字查询联系人
     *
     * @param mSearchTerm 联系人名字
     * @return
     */
    public static Map<String, List<String>> search(String mSearchTerm) {
        Uri mContactUri;
        String SORT_ORDER;
        // A null term queries the unfiltered contacts table; otherwise the term is URI-encoded
        // into the filter URI, and SELECTION below also demands an exact name match.
        if (mSearchTerm == null) {
            mContactUri = ContactsContract.Contacts.CONTENT_URI;
        } else {
            mContactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI, Uri.encode(mSearchTerm));
        }
        if (SystemVersionUtils.hasHoneycomb()) {
            SORT_ORDER = ContactsContract.RawContacts.SORT_KEY_PRIMARY;
        } else {
            SORT_ORDER = ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY;
        }
        // The order matters: the cursor is read below by index, with 0 as the contact id, 1 as the
        // name raw-contact id and 2 as the lookup key.
        final String[] PROJECTION = {
                ContactsContract.RawContacts._ID,
                ContactsContract.Contacts.NAME_RAW_CONTACT_ID,
                ContactsContract.Contacts.LOOKUP_KEY,
                SystemVersionUtils.hasHoneycomb() ?
                        ContactsContract.Contacts.DISPLAY_NAME_PRIMARY :
                        ContactsContract.Contacts.DISPLAY_NAME,
                SORT_ORDER,
        };

        // Keeps only contacts in visible groups whose display name equals the bound term exactly,
        // not as a prefix.
        final String SELECTION = SystemVersionUtils.hasHoneycomb() ?
                ContactsContract.Contacts.DISPLAY_NAME_PRIMARY + "=? AND " +
                        ContactsContract.Contacts.IN_VISIBLE_GROUP + "=1" : ContactsContract.Contacts.DISPLAY_NAME + "=? AND " +
                ContactsContract.Contacts.IN_VISIBLE_GROUP + "=1";
        // Executes the query and returns the results in a Cursor object
        Cursor mCursor = ECApplication.getInstance().getContentResolver().query(
                mContactUri,           // The content URI for the top-level contacts table
                PROJECTION,                       // The columns to return for each row
                SELECTION,                   // Selection criteria
                new String[]{mSearchTerm},
                SORT_ORDER);
        Map<String, List<String>> map = null;
        // Any exception while reading is swallowed and the method falls through to return null,
        // the same result as no match.
        try {
            // Only the first row is used, so other contacts sharing the name are ignored.
            if (mCursor != null && mCursor.moveToFirst()) {
                String rawContactId = mCursor.getString(1);
                // The contact id and lookup key together form a lookup URI that
                // getPhoneNumByLookUpUri can resolve.
                Uri mUri = ContactsContract.Contacts.getLookupUri(mCursor.getLong(0), mCursor.getString(2));
                List<String> phoneNums = getPhoneNumByLookUpUri(mUri);
                map = new HashMap<String, List<String>>();
                map.put(rawContactId, phoneNums);
                return map;
            }
        } catch (Exception e) {
        } finally {
            // The finally block also runs on the early return above, so the cursor is closed on
            // every path.
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return null;
    }

    /**
     * 根据手机联系人URI查询电话号码
     *
     * @param mLookUpUri 联系人的 lookup URI
     * @return
     */
    public static List<String> getPhoneNumByLookUpUri(Uri mLookUpUri) {

        Uri mContactUri;
        // Define the columns to retrieve.
        String[] PROJECTION = null;
        // On Honeycomb and later the lookup URI is queried directly; before that it is first
        // resolved to a plain contact URI.
        if (SystemVersionUtils.hasHoneycomb()) {
            mContactUri = mLookUpUri;
        } else {
            mContactUri = ContactsContract.Contacts.lookupContact(ECApplication.getInstance().getContentResolver(), mLookUpUri);
        }
        PROJECTION = new String[]{
                ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.LABEL
        };

        // Appending the data directory selects the rows that belong to this one contact.
        Uri mDataUri = Uri.withAppendedPath(mContactUri, ContactsContract.Contacts.Data.CONTENT_DIRECTORY);
        // Defines the selection clause
        String mSelectionClause = ContactsContract.Contacts.Data.MIMETYPE + "=" + "'" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'";
        // Executes the query
        Cursor mCursor = ECApplication.getInstance().getContentResolver().query(
                mDataUri, // Retrieves data from the Data Provider's table
                PROJECTION,                // Projects back only the columns we need
                mSelectionClause,
                null,
                null);                      // Could specify sort order, but no need here.
        String phoneNum = "";
        List<String> phoneNums = new ArrayList<String>();
        try {
            // A contact without phone rows gives an empty list, not null.
            if (mCursor.moveToFirst()) {
                do {
                    // Assigns values for each row.
                    phoneNum = mCursor.getString(
                            mCursor.getColumnIndex(PROJECTION[1]));
                    // Numbers are kept in provider order and as stored, with duplicates kept.
                    phoneNums.add(phoneNum);
                } while (mCursor.moveToNext());
            }
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return phoneNums;
    }

    /**
     * 添加一个联系人
     *
     * @param name
     * @param phones
     * @return 添加结果： true ：联系人存在或者添加成功  false:保存失败
     */
    public static boolean addContacts(String name, List<String> phones) {
        // True when no contact with this exact name exists and a new raw contact must be inserted.
        boolean isNew = false;
        String rawContactId = null;
        Map<String, List<String>> contact = search(name);
        List<String> phoneNumBeforeSaved = null;
        if (contact != null) {
            // search returns at most one entry, so this loop just takes that single key and list.
            for (String key : contact.keySet()) {
                rawContactId = key;
                phoneNumBeforeSaved = contact.get(key);
            }
            // This edits the caller's list in place and compares by exact string, so spaced and
            // unspaced forms differ. Example: stored [A, B] and phones [B, C] leave [C], so only C
            // is inserted.
            phones.removeAll(phoneNumBeforeSaved);
            if (phones.isEmpty()) {
                // Every number is already saved, so the call reports success without writing.
                return true;
            }
        } else {
            isNew = true;
        }
        ContentResolver resolver = ECApplication.getInstance().getContentResolver();
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        ContentProviderOperation op1 = null;
        ContentProviderOperation op2 = null;
        // This is 0 because the list is still empty; op1 is later added first so back references
        // to index 0 resolve to the new raw contact's id.
        int rawContactInsertIndex = operations.size();
        if (isNew) {
            // Inserts the raw contact with a null account name.
            op1 = ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                    .build();
            // Adds the structured-name row, linked by back reference to the raw contact created by
            // op1.
            op2 = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(
                            ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name)
                    .build();

        }
        List<ContentProviderOperation> list = new ArrayList<ContentProviderOperation>();
        for (String phone : phones) {
            ContentProviderOperation.Builder builder = ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(
                            ContactsContract.CommonDataKinds.Phone.NUMBER, phone);
            // For an existing contact the raw-contact id found by search is written directly.
            if (!isNew) {
                builder.withValue(ContactsContract.RawContacts.Data.RAW_CONTACT_ID, rawContactId);
            } else {
                builder.withValueBackReference(ContactsContract.RawContacts.Data.RAW_CONTACT_ID,
                        rawContactInsertIndex);
            }
            ContentProviderOperation op = builder.build();
            list.add(op);
        }
        // The raw contact and name rows must precede the phone rows for the index-0 back
        // references to be valid.
        if (isNew) {
            operations.add(op1);
            operations.add(op2);
        }
        operations.addAll(list);
        try {
            // The authority string is the Contacts provider's; any failure in the batch makes the
            // method return false.
            resolver.applyBatch("com.android.contacts", operations);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}

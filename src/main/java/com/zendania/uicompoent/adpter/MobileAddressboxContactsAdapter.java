/*
 * Binds a contacts cursor to rows with name, number, photo and checkbox, and remembers which phone
 * numbers the user has checked. newView builds a ViewHolder once per row; bindView reads the
 * cursor by column index, restores the checkbox from the checked set, loads the photo, then lets
 * SimpleCursorAdapter apply its own column mapping. Each check change updates the set and tells
 * the registered listener whether any number is still checked.
 */
package com.zendania.uicompoent.adpter;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendania.Application;
import com.zendania.activity.ContactListActivity;
import com.zendania.securecall.R;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class MobileAddressboxContactsAdapter extends SimpleCursorAdapter {
	Context context;
	/**
	 * Shared by all rows and overwritten on each bind, so it only holds the last photo bound.
	 */
	Bitmap contactPhoto = null;
	/**
	 * Keyed and valued by phone number, so rows with the same number share one checked state and
	 * count once.
	 */
	private HashMap<String, String> checkedMobiles;
	private ContactListActivity.OnCheckStateChanged onCheckStateChanged;

	public MobileAddressboxContactsAdapter(Context context, int layout,
			Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to);
		this.context = context;
		this.checkedMobiles = new HashMap<String, String>();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return super.getView(position, convertView, parent);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = super.newView(context, cursor, parent);
		ViewHolder holder = new ViewHolder();
		holder.tvName = (TextView) view.findViewById(R.id.tvName);
		holder.tvNumber = (TextView) view.findViewById(R.id.tvNumber);
		holder.ivUserAvatar = (ImageView) view.findViewById(R.id.ivUserAvatar);
		holder.cbContact = (CheckBox) view.findViewById(R.id.cbContact);
		view.setTag(holder);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder holder = (ViewHolder) view.getTag();
		// The cursor must supply name, number and photo id in columns 0, 1 and 2; an empty name or
		// number leaves that text view as it was.
		String name = cursor.getString(0);
		if (!TextUtils.isEmpty(name))
			holder.tvName.setText(name);
		final String phoneNumber = cursor.getString(1);
		if (!TextUtils.isEmpty(phoneNumber))
			holder.tvNumber.setText(phoneNumber);
		// a recycled view still carries the previous row's listener
		holder.cbContact.setOnCheckedChangeListener(null);
		// Set after the listener is cleared, so this setChecked cannot fire an earlier row's
		// listener and add or remove that row's number.
		if (checkedMobiles.containsKey(phoneNumber)) {
			holder.cbContact.setChecked(true);
		} else {
			holder.cbContact.setChecked(false);
		}

		long photoId = cursor.getLong(2);
		// Ids of zero or below fall back to the default avatar, decoded from resources on each
		// bind.
		if (photoId > 0) {
			contactPhoto = getContactPhoto(context, photoId, null);
		} else {
			contactPhoto = BitmapFactory.decodeResource(Application
					.getContext().getResources(), R.drawable.default_avatar_middle);
		}
		holder.ivUserAvatar.setImageBitmap(contactPhoto);
		holder.cbContact
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							checkedMobiles.put(phoneNumber, phoneNumber);
						} else {
							checkedMobiles.remove(phoneNumber);
						}
						// Reports true while at least one number is checked and false once the
						// last is unchecked; nothing is reported if no listener is set.
						if (checkedMobiles.size() > 0) {
							if (null != getOnCheckStateChanged()) {
								getOnCheckStateChanged()
										.onCheckStateChanged(true);
							}
						} else {
							if (null != getOnCheckStateChanged()) {
								getOnCheckStateChanged().onCheckStateChanged(
										false);
							}
						}
					}

				});
		// Runs last, so the constructor's from/to mapping is applied after the holder-based
		// binding above.
		super.bindView(view, context, cursor);
	}

	/**
	 * Redraws rows from the current checked set; the set itself is not cleared.
	 */
	public void resetCheckedState() {
		notifyDataSetChanged();
	}

	/**
	 * Each number gets a trailing comma, so two checked numbers give "a,b," in HashMap order; with
	 * none checked the builder is empty.
	 */
	public StringBuilder getCheckedMobileMumbers() {
		StringBuilder phoneNumberStr = new StringBuilder();
		Set<Map.Entry<String, String>> entries = this.checkedMobiles.entrySet();
		Iterator<Map.Entry<String, String>> it = entries.iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> entry = (Map.Entry<String, String>) it
					.next();
			phoneNumberStr
					.append(new StringBuilder(String.valueOf(entry.getValue()))
							.append(",").toString());
		}
		return phoneNumberStr;
	}

	public Bitmap getContactPhoto(Context context, long photoId,
			BitmapFactory.Options options) {
		if (photoId < 0) {
			return null;
		}
		Cursor cursor = null;
		Bitmap photo;
		try {
			cursor = context
					.getContentResolver()
					.query(ContentUris.withAppendedId(
							ContactsContract.Data.CONTENT_URI, photoId),
							new String[] { ContactsContract.Contacts.Photo.PHOTO },
									null, null, null);
			// Null means the query returned no cursor, no row, or a null photo column.
			if (cursor == null || !cursor.moveToFirst() || cursor.isNull(0)) {
				return null;
			}
			byte[] photoData = cursor.getBlob(0);
			if (options == null) {
				options = new BitmapFactory.Options();
			}
			options.inTempStorage = new byte[16384];
			// A sample size of 2 halves each side, so a 96x96 photo decodes as 48x48, a quarter of
			// the pixels.
			options.inSampleSize = 2;
			photo = BitmapFactory.decodeByteArray(photoData, 0,
					photoData.length, options);
		} catch (Throwable e) {
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return photo;
	}

	public static byte[] bitmapToBytes(Bitmap bitmap) {
		if (bitmap == null)
			return null;
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 does not change the bytes.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		return os.toByteArray();
	}

	
	static final class ViewHolder {
		public TextView tvName;
		public TextView tvNumber;
		public ImageView ivUserAvatar;
		public CheckBox cbContact;
	}

	public ContactListActivity.OnCheckStateChanged getOnCheckStateChanged() {
		return onCheckStateChanged;
	}

	public void setOnCheckStateChanged(ContactListActivity.OnCheckStateChanged onCheckStateChanged) {
		this.onCheckStateChanged = onCheckStateChanged;
	}

}

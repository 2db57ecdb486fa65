/*
 * Activity showing a three-row main menu and routing taps to other activities by each row's tag.
 * onCreate creates storage folders when writable storage exists. It then fills four parallel lists
 * through AddToList and binds them to ItemAdapter, which reads them by position. A tag of
 * "DOWNLOADED" or "FAVORITE" picks a fixed activity, and a tag starting with "-" is passed on as
 * "Group_ID". The back key opens an exit dialog with store links, a second store dialog, and a
 * process exit.
 */
package by.soldeto.comicsbook;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class GroupSelector extends Activity {
	/**
	 * Images, Names, Tags and showSB are parallel. The same index describes the same row, so they
	 * must only grow together through AddToList.
	 */
	ArrayList<Integer> Images;
	ArrayList<String> Names;
	ArrayList<String> Tags;
	/**
	 * Per-row flag deciding whether the row's side button is visible.
	 */
	ArrayList<Boolean> showSB;

	ListView listView;
	ItemAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chgroup);
		// Folders are only created when storage is mounted writable. A read-only mount skips this.
		if (Functions.isExternalStorageAvailable()) {
			MakeFolders();
		}

		// The lists must exist before the adapter is attached, because getCount reads
		// Names.size(). They are still empty here, and notifyDataSetChanged later refreshes the
		// list once rows are added.
		Names = new ArrayList<String>();
		Tags = new ArrayList<String>();
		Images = new ArrayList<Integer>();
		showSB = new ArrayList<Boolean>();
		adapter = new ItemAdapter();
		listView = (ListView) findViewById(R.id.listMenu);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tags don't overlap, so at most one of the three branches fires. The "-"
				// check calls substring(0, 1), which needs every tag to be non-empty.
				if (Tags.get(position).equals("DOWNLOADED")) {
					Intent intent = new Intent();
					intent.setClass(GroupSelector.this, OfflineActivity.class);
					startActivity(intent);
				}
				if (Tags.get(position).equals("FAVORITE")) {
					Intent intent = new Intent();
					intent.setClass(GroupSelector.this, FavoritActivity.class);
					startActivity(intent);
				}
				// Group ids start with "-"
				if (Tags.get(position).substring(0, 1).equals("-")) {
					Intent intent = new Intent();
					intent.setClass(GroupSelector.this, ImagePagerActivity.class);
					Bundle b = new Bundle();
					// The whole tag, including the leading "-", is passed under the key
					// "Group_ID".
					b.putString("Group_ID", Tags.get(position));
					intent.putExtras(b);
					startActivity(intent);
				}
			}
		});
		
		AppRater.app_launched(GroupSelector.this);
		ChangeLog cl = new ChangeLog(this);
		// The change-log dialog appears only when firstRun() reports true.
		if (cl.firstRun())
			cl.getLogDialog().show();

		// Call order fixes row order. Only this first row shows the side button.
		AddToList(R.drawable.vkb_active, "Comicsbook", "-32563297", true);
		AddToList(R.drawable.savedcb_active, "Загруженные", "DOWNLOADED", false);
		AddToList(R.drawable.starcb_active, "Избранные", "FAVORITE", false);

		adapter.notifyDataSetChanged();
	}

	/**
	 * Appends to all four lists in one step, which keeps their indexes aligned.
	 */
	private void AddToList(Integer Image, String Name, String Tag, Boolean Show) {
		Images.add(Image);
		Names.add(Name);
		Tags.add(Tag);
		showSB.add(Show);

	}

	private void toast(String string) {
		Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Folder names come from string resources, so renaming a folder means editing the resources.
	 */
	public void MakeFolders() {
		BitmapSaver.mkDir((String) getResources().getText(R.string.Favoritefolder));
		BitmapSaver.mkDir((String) getResources().getText(R.string.Cachefolder));
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first back press opens the dialog, not auto-repeats. The method returns false
		// for every key.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			ShowExitDialog();
		}

		return false;
	}

	/**
	 * Builds the exit dialog from one layout and wires each of its buttons by id.
	 */
	public void ShowExitDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.exit);
		dialog.setTitle(R.string.app_name);

		TextView Rate = (TextView) dialog.findViewById(R.id.text);
		Rate.setText(getResources().getText(R.string.exittext));

		ImageView Icon = (ImageView) dialog.findViewById(R.id.image);
		Icon.setImageResource(R.drawable.ic_launcher);

		Button ocenka = (Button) dialog.findViewById(R.id.btnocenit);
		ocenka.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Opens the store page for this app's own package name.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
						+ getPackageName())));
			}
		});

		final Button btnystore = (Button) dialog.findViewById(R.id.btnystore);
		btnystore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Opens the second dialog on top, while this one stays open.
				ShowYStoreDialog();
			}
		});
		
         Button moreapp = (Button) dialog.findViewById(R.id.btnmoreapp);
         moreapp.setOnClickListener( new View.OnClickListener() {
          public void onClick(View view) {
           startActivity(new Intent(Intent.ACTION_VIEW, 
          Uri.parse("market://search?q=pub:ExampleDev")));
       }});
        
        Button backtosee = (Button) dialog.findViewById(R.id.btnbacktosee);
        backtosee.setOnClickListener( new View.OnClickListener() {
          public void onClick(View view) {
            dialog.dismiss();
       }});
        
        Button buy = (Button) dialog.findViewById(R.id.btnbuy);
        buy.setOnClickListener( new View.OnClickListener() {
          public void onClick(View view) {
           startActivity(new Intent(Intent.ACTION_VIEW, 
          Uri.parse("market://details?id=com.example.trollfacepaid")));
       }});
        
        Button exit = (Button) dialog.findViewById(R.id.btnexit);
        exit.setOnClickListener( new View.OnClickListener() {
          public void onClick(View view) {
            // Ends the whole process at once rather than finishing the activity.
            System.exit(0);
       }});
		dialog.show();
		 // The logout button belongs to the shared layout. It is looked up after show() and
		 // hidden, so it never appears here.
		 Button logout = (Button) dialog.findViewById(R.id.btnlogout);
		logout.setVisibility(View.GONE);
	}

	/**
	 * Neither button in this dialog dismisses it. Each one only launches a view intent.
	 */
	protected void ShowYStoreDialog() {
		Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.ystore);
		dialog.setTitle(R.string.app_name);
		
		final Button ystore_get = (Button) dialog.findViewById(R.id.ystore_get);
		ystore_get.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				startActivity(new Intent(Intent.ACTION_VIEW, 
                          Uri.parse("http://m.store.yandex.ru/")));
			}
		});
		
		final Button ystore_button_buy = (Button) dialog.findViewById(R.id.ystore_button_buy);
		ystore_button_buy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				startActivity(new Intent(Intent.ACTION_VIEW, 
                Uri.parse("market://details?id=com.example.trollfacepaid")));
			}
		});
		
		dialog.show();

	}

	/**
	 * Reads the activity's lists directly. getItem and getItemId both return the position itself.
	 */
	class ItemAdapter extends BaseAdapter {
		public int getCount() {
			return Names.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses rows through a ViewHolder stored in the view's tag. The listeners are reattached
		 * on every bind because each one captures this call's position, and a recycled row may
		 * show another index.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.menulistitem, parent, false);

				holder = new ViewHolder();
				holder.button = (Button) convertView.findViewById(R.id.mainMenuButton);
				holder.text = (TextView) convertView.findViewById(R.id.mainMenuTextView);
				holder.image = (ImageView) convertView.findViewById(R.id.mainMenuImage);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Opens DownloaderActivity only for "-" tags. For other rows a tap does nothing, and
			// their button is hidden anyway.
			holder.button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					if (Tags.get(position).substring(0, 1).equals("-")) {
						Intent intent = new Intent();
						intent.setClass(GroupSelector.this, DownloaderActivity.class);
						Bundle b = new Bundle();
						b.putString("Group_ID", Tags.get(position));
						intent.putExtras(b);
						startActivity(intent);
					}

				}
			});
			// Repeats the row-click routing so that tapping the text behaves like tapping the row.
			holder.text.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					if (Tags.get(position).equals("DOWNLOADED")) {
						Intent intent = new Intent();
						intent.setClass(GroupSelector.this, OfflineActivity.class);
						startActivity(intent);
					}
					if (Tags.get(position).equals("FAVORITE")) {
						Intent intent = new Intent();
						intent.setClass(GroupSelector.this, FavoritActivity.class);
						startActivity(intent);
					}
					if (Tags.get(position).substring(0, 1).equals("-")) {
						Intent intent = new Intent();
						intent.setClass(GroupSelector.this, ImagePagerActivity.class);
						Bundle b = new Bundle();
						b.putString("Group_ID", Tags.get(position));
						intent.putExtras(b);
						startActivity(intent);
					}

				}
			});

			if (showSB.get(position)) {
				holder.button.setVisibility(View.VISIBLE);
			} else
				holder.button.setVisibility(View.INVISIBLE);

			holder.text.setText(Names.get(position));
			holder.image.setImageResource(Images.get(position));
			return convertView;
		}

		/**
		 * Holds the child views found once when a row is inflated, so later binds skip
		 * findViewById.
		 */
		private class ViewHolder {
			public Button button;
			public TextView text;
			public ImageView image;
		}

		private void toast(String text) {
			Toast.makeText(GroupSelector.this, text, Toast.LENGTH_SHORT).show();
		}
	}
}

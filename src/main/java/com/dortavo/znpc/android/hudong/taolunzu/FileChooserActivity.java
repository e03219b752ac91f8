/*
 * Browses the file system from a root directory, listing each directory's visible entries with
 * folders first. Tapping a folder opens it, and tapping a file toggles its path in the selection.
 * open, back and the adapter share the current directory, the file list and the selection. OK
 * returns the selection; Back climbs one level at a time and cancels when it reaches the root.
 */
package com.dortavo.znpc.android.hudong.taolunzu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.znpc.android.R;

import eb.android.DialogUtils;
import eb.pub.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * 选择要发送的文件: 从 path(空时为 SD 卡)开始浏览目录, 勾选文件后点"确定",
 * 选中的路径以 ArrayList 放在结果的 file_chooser 中
 */
public class FileChooserActivity extends Activity {
	public static final String EXTRA_FILE_CHOOSER = "file_chooser";// 选中的文件(同 ChatActivity.EXTRA_FILE_CHOOSER)
	/**
	 * The starting directory; back never climbs above it.
	 */
	private File root;
	private File current;
	private List<File> files = new ArrayList<File>();
	/**
	 * Paths persist across directory changes, so files picked in different folders are all
	 * returned, in tap order.
	 */
	private ArrayList<String> selected = new ArrayList<String>();
	private TextView tvPath;
	private FileAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_chooser);
		((TextView) findViewById(R.id.tv_top_title)).setText("选择文件");
		((Button) findViewById(R.id.ib_top_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		((Button) findViewById(R.id.btn_top_ok)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// At least one file must be picked before a result is returned.
				if (selected.isEmpty()) {
					DialogUtils.showShortToast(FileChooserActivity.this, "请选择文件");
					return;
				}
				Intent data = new Intent();
				data.putStringArrayListExtra(EXTRA_FILE_CHOOSER, selected);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		tvPath = (TextView) findViewById(R.id.tv_file_chooser_path);
		ListView lvFiles = (ListView) findViewById(R.id.lv_file_chooser);
		adapter = new FileAdapter();
		lvFiles.setAdapter(adapter);
		lvFiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				File f = files.get(position);
				if (f.isDirectory()) {
					open(f);
				} else {
					// 再点一次取消勾选
					if (!selected.remove(f.getPath())) {
						selected.add(f.getPath());
					}
					adapter.notifyDataSetChanged();
				}
			}
		});
		String path = getIntent().getStringExtra("path");
		// A missing path extra, or one that Utils.isEmpty reports as empty, starts browsing at
		// external storage.
		root = Utils.isEmpty(path) ? Environment.getExternalStorageDirectory() : new File(path);
		open(root);
	}

	@Override
	public void onBackPressed() {
		back();
	}

	/**
	 * 回到上级目录, 已在开始的目录时关闭
	 */
	private void back() {
		// Also stops at a file-system root that has no parent. For example, with root /sdcard and
		// current /sdcard/a/b, Back goes to /sdcard/a, then to /sdcard, then closes.
		if (current.equals(root) || current.getParentFile() == null) {
			setResult(RESULT_CANCELED);
			finish();
		} else {
			open(current.getParentFile());
		}
	}

	private void open(File dir) {
		current = dir;
		tvPath.setText(dir.getPath());
		files.clear();
		// listFiles returns null when dir is not a readable directory; the list then shows no
		// entries.
		File[] list = dir.listFiles();
		if (list != null) {
			// 目录在前, 再按名称
			Arrays.sort(list, new Comparator<File>() {
				@Override
				public int compare(File a, File b) {
					// For example, folder "b" sorts before file "a.txt", and entries of the same
					// kind compare without case, so "Apple" comes before "banana".
					if (a.isDirectory() != b.isDirectory()) {
						return a.isDirectory() ? -1 : 1;
					}
					return a.getName().compareToIgnoreCase(b.getName());
				}
			});
			for (File f : list) {
				if (!f.isHidden()) {
					files.add(f);
				}
			}
		}
		// Notifies even when the list is empty, so rows from the previous directory are cleared.
		adapter.notifyDataSetChanged();
	}

	class FileAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return files.size();
		}

		@Override
		public Object getItem(int position) {
			return files.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(FileChooserActivity.this).inflate(R.layout.file_chooser_item, null);
			}
			File f = files.get(position);
			((ImageView) convertView.findViewById(R.id.iv_file_chooser_icon))
					.setImageResource(f.isDirectory() ? R.drawable.folder : R.drawable.file);
			((TextView) convertView.findViewById(R.id.tv_file_chooser_name)).setText(f.getName());
			CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb_file_chooser);
			// Directories get no check box because tapping one opens it instead of selecting it.
			cb.setVisibility(f.isDirectory() ? View.GONE : View.VISIBLE);
			cb.setChecked(selected.contains(f.getPath()));
			return convertView;
		}
	}
}

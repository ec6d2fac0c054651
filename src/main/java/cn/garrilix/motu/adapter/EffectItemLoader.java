/*
 * Drives a gallery of effect and frame materials: it attaches a BottomGalleryAdapter to an
 * AdapterView and turns each clicked position into a mutable bitmap copy or a frame descriptor
 * handed to ImageCallback. Positions map first to downloaded local files (localFiles index
 * position - 1) and then to bundled asset names. Frame lace items may need a background unzip
 * through FrameLaceTask, which then delivers the bitmap itself. Blush and eye line clicks go
 * through handleImageSelection, which swaps the current image controls while keeping their
 * matrices.
 */
package cn.garrilix.motu.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;

import cn.garrilix.lib.ToastUtils;
import cn.garrilix.lib.UmengCount;
import cn.garrilix.lib.exception.EncryptException;
import cn.garrilix.motu.download.BottomGalleryAdapter;
import cn.garrilix.motu.material.download.DownloadManager;
import cn.garrilix.motu.download.DownloadStaticValues;
import cn.garrilix.motu.download.crypto.DesCipher;
import cn.garrilix.motu.download.crypto.EncryptedBitmapLoader;
import cn.garrilix.motu.effectlib.AddingEffectType;
import cn.garrilix.motu.effectlib.FileItem;
import cn.garrilix.motu.image.ImageControl;
import cn.garrilix.motu.image.ImageEditor;
import cn.garrilix.motu.layout.EditLayoutController;
import cn.garrilix.motu.material.utils.ProductType;
import cn.garrilix.motu.photowonder.CrashHandler;
import cn.garrilix.motu.photowonder.PhotoWonder;
import cn.garrilix.motu.storage.ZipExtractor;

import com.baidu.photowonder.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.util.List;

public class EffectItemLoader extends EffectPanel implements
		AdapterView.OnItemClickListener {

	private Dialog progressDialog;
	private Activity hostActivity = null;

	protected BottomGalleryAdapter downloadAdapter;
	private ImageCallback imageCallback = null;
	/**
	 * Last position loaded through handleImageSelection, -1 before the first; a repeat click on it
	 * with two or more controls is ignored.
	 */
	private int lastIndex = -1;

	private EditLayoutController mLayoutController;
	private boolean isOnlineMode = true;
	/**
	 * Static and shared by all instances; handleImageSelection sets it to the control count seen
	 * before it changes anything.
	 */
	public static int totalEffects = 0; // 已添加的图像数量

	private AddingEffectType effectType;

	public EffectItemLoader(AddingEffectType effectTypeIndex,
			ImageCallback callBack, EditLayoutController layoutController) {
		this(effectTypeIndex, null, callBack, layoutController);
	}

	public EffectItemLoader(AddingEffectType effectTypeIndex,
			AdapterView rootView, ImageCallback callBack,
			EditLayoutController layoutController) {
		mLayoutController = layoutController;
		hostActivity = mLayoutController.getActivity();
		effectType = effectTypeIndex;
		try {
			DesCipher.initKey(hostActivity);
		} catch (StackOverflowError e) {
		}

		// These five types give the adapter offline mode; every other type keeps online mode.
		if (effectType == AddingEffectType.BLUSH
				|| effectType == AddingEffectType.EYE_LINE
				|| effectType == AddingEffectType.COOL_EYE
				|| effectType == AddingEffectType.LIPSTICK
				|| effectType == AddingEffectType.CLEAVAGE) {
			isOnlineMode = false; // 这些类型采用离线模式
		}

		imageCallback = callBack;

		if (null == rootView) {
			rootView = mLayoutController.getAdapterView();
			rootView.setVisibility(View.VISIBLE);
		}

		// 初始化
		if (effectType.isFrameType()) {
			// 边框类型：为downloadAdapter指定类型时，从Enum类ProductType中选取
			downloadAdapter = new BottomGalleryAdapter(hostActivity,
					ProductType.FRAME_N, isOnlineMode, this.mLayoutController
							.getScreenControl());
		} else {
			downloadAdapter = new BottomGalleryAdapter(hostActivity, effectType,
					isOnlineMode, this.mLayoutController.getScreenControl());

		}

		rootView.setAdapter(downloadAdapter);
		rootView.setOnItemClickListener(this);

		DownloadManager.getInstance().registerAdapter(downloadAdapter);
	}

	/**
	 * Shows a loading dialog, unzips a local frame package on a worker thread, then on the main
	 * thread decodes the preview file and passes a mutable copy to the callback.
	 */
	private class FrameLaceTask extends AsyncTask<Void, Void, Void> {
		private String cachePath;
		private String previewPath;
		private int position;

		public FrameLaceTask(String cachePath, String previewPath, int position) {
			this.cachePath = cachePath;
			this.previewPath = previewPath;
			this.position = position;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = mLayoutController.createLoadingDialog();
			if (progressDialog != null && !progressDialog.isShowing()) {
				progressDialog.show();
			}

		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				ZipExtractor.unzipFile(
						downloadAdapter.localFiles.get(position - 1).getPath(),
						cachePath);
			} catch (Exception e) {
				// An unzip failure is only printed; onPostExecute still runs, and the callback is
				// called only if the preview decodes.
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			Bitmap src = BitmapFactory.decodeFile(previewPath);
			if (src != null) {
				Bitmap copy = src.copy(Bitmap.Config.ARGB_8888, true);
				UmengCount.lastEventId = UmengCount
						.getParentAndFileName(downloadAdapter.localFiles
								.get(position - 1).getPath());// 统计使用次数

				if (copy != src) { // 复制后的图片与原图不同时回收原图
					if (src != null) {
						src.recycle();
						src = null;
					}
				}
				if (imageCallback != null) {
					imageCallback.applyBitmap(copy, new Integer(position));
				}
			}
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// Selection is marked before loading, so the adapter records it even when the load
			// later returns early or fails.
			downloadAdapter.selectItem(position);

			// Blush and eye line replace the existing controls; all other types load directly and
			// then refresh the gallery.
			if (effectType == AddingEffectType.BLUSH
					|| effectType == AddingEffectType.EYE_LINE) {
				handleImageSelection(position);
			}
			// 其他所有情况
			else {
				load(position);
				downloadAdapter.notifyDataSetChanged();
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			CrashHandler.reportCrash(mLayoutController.getScreenControl());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Saves the old matrices and the active sticker index, removes the controls, calls load, then
	 * puts the saved values onto list positions 0 and 1, so load has to leave at least two
	 * controls for those reads.
	 */
	private void handleImageSelection(int imageIndex) {
		ImageEditor screenControl = mLayoutController.getScreenControl();
		List<ImageControl> imageControls = screenControl.getControlList();
		totalEffects = imageControls.size();
		int totalImageCount = imageControls.size();

		// With no controls the item is simply loaded, and sticker 1 is made active with its bar
		// shown.
		if (totalImageCount == 0) {
			load(imageIndex);
			lastIndex = imageIndex;
			screenControl.mControlActiveStickerIndex = 1;
			screenControl.mStickerBar.show(1);
			return;
		}
		// 已有两张图片时再次选中同样的特效，不用处理
		else if (lastIndex == imageIndex && totalImageCount >= 2) {
			return;
		}

		// 图片已有两张的情况
		if (totalImageCount == 2) {
			int tempIndex = screenControl.mControlActiveStickerIndex;
			// Matrices are read before removal so the new controls take over the old transforms.
			Matrix firstMatrix = imageControls.get(0).getImageMatrix();
			Matrix secondMatrix = imageControls.get(1).getImageMatrix();
			screenControl.removeControlAt(0);
			// remove一个后，列表实际上只有1个元素，再删除一个应该是0
			screenControl.removeControlAt(0);

			load(imageIndex);

			// While mTextToTheTopImageControlList is set, the first control moves to the end, and
			// the saved matrices are then applied to that rotated order.
			if (screenControl.mTextToTheTopImageControlList) {
				ImageControl tempControl = imageControls.get(0);
				imageControls.remove(0);
				imageControls.add(tempControl);
			}
			ImageControl firstControl = imageControls.get(0);
			ImageControl secondControl = imageControls.get(1);
			firstControl.setMatrix(firstMatrix);
			secondControl.setMatrix(secondMatrix);
			screenControl.mControlActiveStickerIndex = tempIndex;

			// A negative saved index hides the sticker bar; zero or more shows it at 1.
			if (tempIndex >= 0) {
				screenControl.mStickerBar.show(1);
			} else {
				screenControl.mStickerBar.hide();
			}

			lastIndex = imageIndex;
		}
		// 图片只有一张的情况
		else if (totalImageCount == 1) {
			// Same steps as the two-control case with one saved matrix, except that a negative
			// saved index leaves the bar as it is instead of hiding it.
			int tempIndex = screenControl.mControlActiveStickerIndex;
			Matrix firstMatrix = imageControls.get(0).getImageMatrix();
			screenControl.removeControlAt(0);

			load(imageIndex);

			if (screenControl.mTextToTheTopImageControlList) {
				ImageControl tempControl = imageControls.get(0);
				imageControls.remove(0);
				imageControls.add(tempControl);
			}
			ImageControl firstControl = imageControls.get(0);
			ImageControl secondControl = imageControls.get(1);
			firstControl.setMatrix(firstMatrix);
			// Only one matrix existed before, so the second control takes
			// screenControl.rotateMatrix.
			secondControl.setMatrix(screenControl.rotateMatrix);
			screenControl.mControlActiveStickerIndex = tempIndex;
			if (tempIndex >= 0) {
				screenControl.mStickerBar.show(1);
			}

			lastIndex = imageIndex;
		}
	}

	/**
	 * Position 0 opens the material screen when the adapter has a material entry; other positions
	 * resolve to a local file or an asset and end in imageCallback, or in nothing when decoding
	 * fails.
	 */
	public void load(int position) {
		Bitmap bitmap = null;
		Bitmap bitmapCopy = null;

		if (downloadAdapter.hasMaterialEntry() && position == 0) {
			((PhotoWonder) mLayoutController.getActivity())
					.openMaterialSecondary(ProductType.FRAME_HV);
			return;
		}

		// 边框
		if (effectType == AddingEffectType.FRAME && imageCallback != null) {

			boolean isFrame = false;
			FileItem item = new FileItem();
			// Positions 1 to localFiles.size() are local files; later positions index
			// assetFileNames past them, so with 3 local files position 5 reads assetFileNames[1].
			if ((downloadAdapter.localFiles != null && (position - 1) < downloadAdapter.localFiles
					.size())) {
				if (isFrameFolder(downloadAdapter.localFiles.get(position - 1)
						.getPath())) {
					isFrame = true;
					item.selected = true;
					item.targetPath = downloadAdapter.localFiles.get(
							position - 1).getPath();
					// Packages whose path contains the FRAME_N path unzip under frame/, and all
					// others under dynamicframe/, each in a folder named after the file.
					item.sourcePath = item.targetPath
							.contains(ProductType.FRAME_N.getPath()) ? ZipExtractor.unzipDir
							+ "frame/"
							+ downloadAdapter.localFiles.get(position - 1).getName()
							+ "/"
							: ZipExtractor.unzipDir
									+ "dynamicframe/"
									+ downloadAdapter.localFiles.get(position - 1)
											.getName() + "/";
					UmengCount.lastEventId = UmengCount
							.getParentAndFileName(item.targetPath);
				}
			} else {
				String filePath = null;
				if (downloadAdapter.localFiles != null) {
					filePath = downloadAdapter.assetFileNames[position - 1
							- downloadAdapter.localFiles.size()];
				} else {
					filePath = downloadAdapter.assetFileNames[position - 1];
				}
				// Only asset names containing "cf" become a FileItem, with the extension removed,
				// for example "abc.png" to "abc"; other names fall through to bitmap loading.
				if (filePath.contains("cf")) {
					isFrame = true;
					item.selected = false;
					item.fileName = filePath;
					if (item.fileName.contains("."))
						item.fileName = item.fileName.substring(0,
								item.fileName.lastIndexOf("."));
                    UmengCount.lastEventId = item.fileName;
				}
			}
			if (isFrame) {
				// The callback gets a null bitmap and the FileItem as flag instead of an Integer
				// position.
				imageCallback.applyBitmap(null, item);
				return;
			}
		}

		try {
			// 如果是边框则从对应的文件夹中读取文件
			if (effectType.isFrameType()) {

				if ((downloadAdapter.localFiles != null && (position - 1) < downloadAdapter.localFiles
						.size())) {
					if (downloadAdapter.localFiles.get(position - 1).getPath()
							.contains(ProductType.FRAME_HV.getPath())) {
						String resFolder = ZipExtractor.unzipDir
								+ "frame_lace/"
								+ downloadAdapter.localFiles.get(position - 1)
										.getName() + "/";
						String resAdress = resFolder + "v";
						if (mLayoutController.getScreenControl().getGroundImage().isHorizontal()) {
							resAdress = resFolder + "h";
						}
						File fullScreenFrame = new File(resAdress);

						// When the unzipped file is missing, the folder is created and
						// FrameLaceTask unzips it and delivers the bitmap later, so load returns
						// without calling the callback.
						if (fullScreenFrame.exists()) {
							bitmap = BitmapFactory.decodeFile(resAdress);
							if (bitmap == null)
								return;
							bitmapCopy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
							UmengCount.lastEventId = UmengCount
									.getParentAndFileName(downloadAdapter.localFiles
											.get(position - 1)
											.getPath());// 统计使用次数
						} else {
							File cacheFile = new File(resFolder);
							cacheFile.mkdirs();
							new FrameLaceTask(resFolder, resAdress, position)
									.executeOnExecutor(
											AsyncTask.THREAD_POOL_EXECUTOR);
							return;
						}
					} else {
						// Other local files are encrypted; an EncryptException shows a toast and
						// delivers nothing.
						bitmap = EncryptedBitmapLoader
								.loadEncryptedBitmap(downloadAdapter.localFiles.get(
										position - 1).getPath());
						if (bitmap == null)
							return;
						bitmapCopy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
						UmengCount.lastEventId = UmengCount
								.getParentAndFileName(downloadAdapter.localFiles
										.get(position - 1).getPath());// 统计使用次数
					}
				} else {
					String filePath = null;
					if (downloadAdapter.localFiles != null) {
						filePath = downloadAdapter.assetFileNames[position - 1
								- downloadAdapter.localFiles.size()];
					} else {
						filePath = downloadAdapter.assetFileNames[position - 1];
					}

					// Asset frames are opened at the FRAME_N path, then _img/h for a horizontal
					// ground image or _img/v otherwise, then the asset name.
					String folder = "_img/v"; // 根据底图横竖方向选择目录
					if (mLayoutController.getScreenControl().getGroundImage()
							.isHorizontal()) {
						folder = "_img/h";
					}

					BufferedInputStream bis = new BufferedInputStream(
							hostActivity
									.getAssets()
									.open(ProductType.FRAME_N.getPath() + folder
											+ filePath));
					try {
						bitmap = BitmapFactory.decodeStream(bis);
					} finally {
						bis.close();
					}
					if (bitmap == null) {
						return;
					}

					bitmapCopy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
					UmengCount.lastEventId = ProductType.FRAME_N.getPath()
							+ folder + filePath;
				}

			} else {
				bitmap = downloadAdapter.loadBitmap(position,
						DownloadStaticValues.DataType.DATA_FILE);
				if (bitmap == null)
					return;
				bitmapCopy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			}

		} catch (EncryptException e) {
			ToastUtils.showLongRes(R.string.em);
			e.printStackTrace();
			return;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return;
		} catch (Exception e) {
			// Any other failure is logged and returns, and the callback is not called.
			e.printStackTrace();
			return;
		}

		if (bitmapCopy != bitmap) { // 复制后的图片与原图不同时回收原图
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
		}
		// The result is delivered as a mutable ARGB_8888 copy with the position boxed as an
		// Integer flag.
		if (imageCallback != null) {
			imageCallback.applyBitmap(bitmapCopy, new Integer(position));
		}

	}

	public BottomGalleryAdapter getDownloadAdapter() {
		return downloadAdapter;
	}

	/**
	 * Receives either a bitmap with an Integer position, or a null bitmap with a FileItem for
	 * file-based frames.
	 */
	public interface ImageCallback {
		public ImageControl applyBitmap(Bitmap bitmap, Object flag);
	}

	// 根据所在目录名判断是否为边框
	private boolean isFrameFolder(String filePath) {

		// Drops the file name, then compares the last directory name without its final four
		// characters against the three frame folder paths; for directory xyzw1234 the compared
		// name is xyzw.
		filePath = filePath.substring(0, filePath.lastIndexOf("/"));
		String parentPath = filePath.substring(filePath.lastIndexOf("/") + 1,
				filePath.length() - 4);

		return (parentPath.equals(ProductType.FRAME_N.getPath())
				|| parentPath.equals(AddingEffectType.DYNAMIC_FRAME.getPath()) || parentPath
				.equals(ProductType.FRAME_N.getPath() + ".charge"));

	}

	/**
	 * Returns list index + 1 for the first local file named with the decimal index, or -1 when
	 * none matches; files named 7 and 12 with index 12 give 2.
	 */
	public int findPositionByName(int index) {
		if (downloadAdapter != null && downloadAdapter.localFiles != null
				&& downloadAdapter.localFiles.size() > 0) {
			for (int i = 0; i < downloadAdapter.localFiles.size(); i++) {
				if (downloadAdapter.localFiles.get(i).getName().equals("" + index)) {
					return i + 1;
				}
			}
		}
		return -1;
	}
}

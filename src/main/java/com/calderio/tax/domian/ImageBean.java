/*
 * Plain holder for one folder's name, its image count and the path of its first image. It has no
 * logic beyond getters and setters.
 */
package com.calderio.tax.domian;

public class ImageBean {
	
	// 文件名或包名
		private String folderName;
		// 包下图片数量
		private int imageCounts;  
		// 第一张图片
		private String topImagePath;

		public String getFolderName() {
			return folderName;
		}

		public void setFolderName(String folderName) {
			this.folderName = folderName;
		}

		/**
		 * Primitive int, so it reports 0 until setImageCounts is called.
		 */
		public int getImageCounts() {
			return imageCounts;
		}

		public void setImageCounts(int imageCounts) {
			this.imageCounts = imageCounts;
		}

		public String getTopImagePath() {
			return topImagePath;
		}

		public void setTopImagePath(String topImagePath) {
			this.topImagePath = topImagePath;
		}
}

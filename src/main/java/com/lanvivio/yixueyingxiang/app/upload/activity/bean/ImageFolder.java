/*
 * Holds one folder's image paths together with a display name taken from the last segment of its
 * path. setPath derives the name, and setImageList replaces the list and sorts it. Sorting puts
 * the newest files first and drops paths whose files no longer exist. For the folder named "所有图片",
 * the first list entry is skipped by getFirstImagePath and left out of getCount.
 */
package com.lanvivio.yixueyingxiang.app.upload.activity.bean;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ImageFolder {
	/**
	 * 图片的文件夹路径
	 */
	private String mPath;

	private String mFirstImagePath;
	/**
	 * 文件夹的名称
	 */
	private String mName;

	public void addImage(String imagePath) {
		imagePathList.add(imagePath);
	}

	/**
	 * 图片的数量
	 */
	private int mCount;
	/**
	 * imagePathList 该文件夹下的所有图片路径
	 */
	private ArrayList<String> imagePathList = new ArrayList<String>();


	public void setPath(String path) {
		this.mPath = path;
		// For example, "/sdcard/DCIM/Camera" has its last slash at index 12, so the name becomes
		// "Camera"; a path with no slash gives -1, so the whole path becomes the name.
		int lastIndexOf = this.mPath.lastIndexOf("/");
		this.mName = this.mPath.substring(lastIndexOf + 1);
	}

	public String getFirstImagePath() {
		if (imagePathList != null && imagePathList.size() > 0) {
			// The "所有图片" folder skips entry 0, but only when a second entry exists; otherwise
			// entry 0 is still returned.
			if ("所有图片".equals(getName()) && imagePathList.size() > 1)
				return imagePathList.get(1);

			return imagePathList.get(0);
		}
		return "";
	}

    public ArrayList<String> getImages() {
        return imagePathList;
    }

    /**
     * The given list itself is kept and sorted in place, so the caller's list is reordered and
     * filtered too.
     */
    public void setImageList(ArrayList<String> imageList) {
        this.imagePathList = imageList;
        sort();
    }

    public String getName() {
        return mName;
    }

    public int getCount() {
        if (imagePathList != null) {
            if ("所有图片".equals(getName()))
                return imagePathList.size() - 1;

            return imagePathList.size();
        }
        return 0;
    }

    public void setName(String name) {
        this.mName = name;
    }

    private class FileComparator implements Comparator<File> {
        public int compare(File file, File other) {
            // Returning 1 when the first file is older places newer files before older ones.
            if (file.lastModified() < other.lastModified()) {
                return 1;
            } else if (file.lastModified() > other.lastModified()) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    public void sort() {
        if (imagePathList == null)
            return;
        ArrayList<File> filesList = new ArrayList<File>();
        for (String filePath : imagePathList) {
            File file = new File(filePath);
            if (file.exists())
                filesList.add(file);
        }
        // Collections.sort is stable, so files with equal modification times keep their previous
        // relative order.
        Collections.sort(filesList, new FileComparator());

        imagePathList.clear();
        for (File file : filesList) {
            imagePathList.add(file.getPath());
        }
    }
}

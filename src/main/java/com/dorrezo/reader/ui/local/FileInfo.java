/*
 * Holds the metadata and the selection and import flags for one scanned file or folder, and is
 * shared by reference between the scan results and the import screen.
 */
package com.dorrezo.reader.ui.local;

import com.kong.app.book.R;

import java.io.Serializable;

public class FileInfo implements Serializable{
	/**
	 * A fixed serialVersionUID keeps serialized instances compatible across builds.
	 */
	private static final long serialVersionUID = 6974290458075097988L;

	public String Name;
	public String Type;
	public String Path;
	public String Path_Name;
	public long Size;
	public String FileSize;
	public Boolean IsImport = false;
	public Boolean IsSelect = false;

	public boolean IsDirectory = false;
	public long FileCount = 0;
	public int FolderCount = 0;

	/**
	 * Returns the folder icon when IsDirectory is set, and the document icon otherwise.
	 */
	public int getIconResourceId() {
		
		if (IsDirectory) {
			return R.mipmap.folder2;
		}

		return R.mipmap.doc2;
		
	}

}

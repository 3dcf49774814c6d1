/*
 * Serializable pair of total and downloaded sizes; getPercent turns the pair into a whole-number
 * percentage.
 */
package com.alderia.finance.bean;

import java.io.Serializable;

public class DownloadProgress implements Serializable {
	private int fileSize;
	private int downSize;

	   public DownloadProgress(int fileSize, int downSize) {
			super();
			this.fileSize = fileSize;
			this.downSize = downSize;
		}

	   public int getFileSize() {
		   return fileSize;
	   }

	   public void setFileSize(int fileSize) {
		   this.fileSize = fileSize;
	   }

	   public int getDownSize() {
		   return downSize;
	   }

	   public void setDownSize(int downSize) {
		   this.downSize = downSize;
	   }

	public int getPercent(){
		// The division is done in double, truncated, then clamped to 0..100, so 512 of 2048 gives
		// 25. With fileSize 0 the quotient is infinite or NaN, and the cast and clamps turn it
		// into 100 or 0.
		int temp=(int) (((double)downSize/(double)fileSize)*100);
		if(temp>100){
			temp=100;
		}
		if(temp<0){
			temp=0;
		}
		return temp;
	}
}

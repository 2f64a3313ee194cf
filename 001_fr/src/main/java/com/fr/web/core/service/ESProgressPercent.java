/*
 * Tracks progress through nested levels (stage, sheet, submitter, row) and turns the current
 * position into a whole percentage. Setting a current position resets every finer level to -1.
 * Callers must therefore set levels coarse to fine: the stage, then the sheet total and index,
 * then submitters, then rows.
 */
package com.fr.web.core.service;

public class ESProgressPercent {

	public static String ES_PROCESS_TAG = "es_process_tag";
	private static float TOTAL_PERCENT = 100.0f;
	private static int RESET_VALUE = -1;
	public static final short UPLOAD_STAGE = 0;
	public static final short VERIFY_STAGE = 1;
	public static final short SUBMIT_STAGE = 2;
	public static int TOTAL_STAGE = 3;
	private int currentStage = RESET_VALUE;
	private int totalSheet = RESET_VALUE;
	private int currentSheet = RESET_VALUE;
	private int totalSubmitter = RESET_VALUE;
	private int currentSubmitter = RESET_VALUE;
	private int totalRow = RESET_VALUE;
	private int currentRow = RESET_VALUE;
	public static final short WEIGHT_STAGE = 0;
	public static final short WEIGHT_SHEET = 1;
	public static final short WEIGHT_SUBMITTER = 2;
	public static final short WEIGHT_ROW = 3;

	/**
	 * Entering a stage discards all sheet, submitter and row counters, so the totals for the new
	 * stage must be set after this call.
	 */
	public void setCurrentStage(int s){
		this.currentStage = s;
		this.clearSheet();
	}
	public void setTotalSheet(int s){
		this.totalSheet = s;
	}
	public void setCurrentSheet(int s){
		this.currentSheet = s;
		this.clearSubmitter();
	}

	public void setTotalSubmitter(int s){
		this.totalSubmitter = s;
	}

	public void setCurrentSubmitter(int s){
		this.currentSubmitter = s;
		this.clearRow();
	}
	public void setTotalRow(int r){
		this.totalRow = r;
	}
	public void setCurrentRow(int r){
		this.currentRow = r;
	}

	public void clearSheet(){
		this.totalSheet = RESET_VALUE;
		this.currentSheet = RESET_VALUE;
		this.clearSubmitter();
	}

	public void clearSubmitter(){
		this.totalSubmitter = RESET_VALUE;
		this.currentSubmitter = RESET_VALUE;
		this.clearRow();
	}

	public void clearRow(){
		this.totalRow = RESET_VALUE;
		this.currentRow = RESET_VALUE;
	}

	/**
	 * Adds one share for each level whose total has been set, and each finer level splits its
	 * parent's slice. For example, stage 1 of 3 with sheet 1 of 2 gives (int) 33.3 = 33, then
	 * (int)(33 + 16.7) = 49. The value is truncated after each level and capped at 100.
	 */
	public int getPercent(){
		int p = 0;
		if(this.currentStage > RESET_VALUE){
			p = (int) (p + this.currentStage * TOTAL_PERCENT / TOTAL_STAGE);
			if(this.totalSheet > RESET_VALUE){
				p = (int) (p + this.currentSheet * TOTAL_PERCENT / (TOTAL_STAGE * this.totalSheet));
				if(this.totalSubmitter > RESET_VALUE){
					p = (int) (p + this.currentSubmitter * TOTAL_PERCENT / (TOTAL_STAGE * this.totalSheet * this.totalSubmitter));
					if(this.totalRow > RESET_VALUE){
						p = (int) (p + this.currentRow * TOTAL_PERCENT / (TOTAL_STAGE * this.totalSheet * this.totalSubmitter * this.totalRow));
					}
				}
			}
		}
		if(p > TOTAL_PERCENT){
			p = (int) TOTAL_PERCENT;
		}
        return p;
	}
}

/*
 * Response result whose data holds an expirdTime value and a nowUserGrade string, with a toString
 * for logging.
 */
package com.zendania.dataprovider;

public class ExchangeResultVo extends ResponseResult {

	
	public EResultVo data;

	public EResultVo getData() {
		return data;
	}

	public void setData(EResultVo data) {
		this.data = data;
	}
	
	/**
	 * Inner non-static class, so an instance needs an enclosing ExchangeResultVo.
	 */
	public class EResultVo{
		public long expirdTime;
		public String nowUserGrade;
		
		/**
		 * On a fresh instance this gives "expirdTime:0nowUserGrade:null".
		 */
		@Override
		public String toString() {
			
			StringBuilder logBuilder = new StringBuilder();
			logBuilder.append("expirdTime:");
			logBuilder.append(expirdTime);
			logBuilder.append("nowUserGrade:");
			logBuilder.append(nowUserGrade);
			return logBuilder.toString();
		}
		public long getExpirdTime() {
			return expirdTime;
		}
		public void setExpirdTime(long expirdTime) {
			this.expirdTime = expirdTime;
		}
		public String getNowUserGrade() {
			return nowUserGrade;
		}
		public void setNowUserGrade(String nowUserGrade) {
			this.nowUserGrade = nowUserGrade;
		}
		
		
	}
}

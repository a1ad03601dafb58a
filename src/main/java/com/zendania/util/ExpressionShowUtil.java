/*
 * Turns chat message text into styled SpannableStrings for display. Each text goes through
 * ExpressionUtil twice: first replaceWithNumber, then getExpressionsString with a pattern for
 * tokens f000 to f107. The result is stored in the message's show field, and also in its former
 * object when that has content. The raw content fields are never changed. One lazily created
 * instance serves both overloads.
 */
package com.zendania.util;

import android.text.SpannableString;
import android.text.TextUtils;

import com.zendania.Application;
import com.zendania.dataprovider.CommunityMessageResultVO.MessageVO;

import java.util.List;

public class ExpressionShowUtil {

	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static ExpressionShowUtil util;
	
	private ExpressionShowUtil(){
		
	}
	
	public static ExpressionShowUtil getInstance(){
		if(util==null){
			util = new ExpressionShowUtil();
		}
		return util;
	}
	
	/**
	 * 解析表情
	 */
	public List<MessageVO> analyticalExpression(List<MessageVO> messageLsits){
		// A null or empty list is returned as it is, with no work done.
		if(messageLsits!=null&&messageLsits.size()>0){
			int j = messageLsits.size();
			for(int i=0;i<j;i++){
				// Unlike the single-message overload, the main content here is converted without
				// an empty or "null" check.
				String replaceString = ExpressionUtil.getExpressionUtil().replaceWithNumber(messageLsits.get(i).getContent(),Application.getContext());
				// The pattern matches "f" followed by 000 to 099 or by 100 to 107, so "f042" and
				// "f107" match but "f108" does not.
				SpannableString spannableString = ExpressionUtil.getExpressionUtil().getExpressionsString(Application.getContext(), replaceString,"f0[0-9]{2}|f10[0-7]");
				messageLsits.get(i).setShowContent(spannableString);
				
				// Quoted content is converted only when a former object exists and its text is
				// non-empty; otherwise its show field is left untouched.
				if(messageLsits.get(i).getFormer()!=null&&!TextUtils.isEmpty(messageLsits.get(i).getFormer().getFormercontent())){
					String replaceContentString = ExpressionUtil.getExpressionUtil().replaceWithNumber(messageLsits.get(i).getFormer().getFormercontent(), Application.getContext());
					SpannableString spannableStringContent = ExpressionUtil.getExpressionUtil().getExpressionsString(Application.getContext(), replaceContentString, "f0[0-9]{2}|f10[0-7]");
					messageLsits.get(i).getFormer().setShowFormerContent(spannableStringContent);
				}
			}
		}
		// The same list instance is returned, with its elements updated in place.
		return messageLsits;
	}
	
	
	public MessageVO analyticalExpression(MessageVO messageVO){
		if(messageVO!=null){
				// Empty content and the literal string "null" are skipped, so the existing show
				// content stays as it was.
				if(!TextUtils.isEmpty(messageVO.getContent())&&!messageVO.getContent().equals("null")){
					String replaceString = ExpressionUtil.getExpressionUtil().replaceWithNumber(messageVO.getContent(),Application.getContext());
					SpannableString spannableString = ExpressionUtil.getExpressionUtil().getExpressionsString(Application.getContext(), replaceString,"f0[0-9]{2}|f10[0-7]");
					messageVO.setShowContent(spannableString);
				}
				
				if(messageVO.getFormer()!=null&&!TextUtils.isEmpty(messageVO.getFormer().getFormercontent())){
					String replaceContentString = ExpressionUtil.getExpressionUtil().replaceWithNumber(messageVO.getFormer().getFormercontent(), Application.getContext());
					SpannableString spannableStringContent = ExpressionUtil.getExpressionUtil().getExpressionsString(Application.getContext(), replaceContentString, "f0[0-9]{2}|f10[0-7]");
					messageVO.getFormer().setShowFormerContent(spannableStringContent);
				}
		}
		return messageVO;
	}
}

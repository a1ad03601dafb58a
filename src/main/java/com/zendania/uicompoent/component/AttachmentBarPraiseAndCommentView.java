/*
 * Builds a comment bar with a like toggle, a text box, an expression picker and a send control,
 * and reports each like or send to the onAttachmentCallback given at construction. The constructor
 * inflates the layout, wires the buttons and the input box to onClick, and builds the expression
 * pager from XmlUtil's list in pages of 21 grid cells. onClick moves the bar between typing
 * (keyboard shown, panel hidden) and picking (keyboard hidden, panel shown) using
 * isClickExpressioned, showInputBox, hideInputBox and showAttachmentBar. Reply state (isReply,
 * replyNickname, replyUserId and the hint) is set by setReplyInfo, copied into the next sent
 * result and then cleared by setIsReply.
 */
package com.zendania.uicompoent.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.zendania.Application;
import com.zendania.securecall.R;
import com.zendania.uicompoent.adpter.ExpressionGvAdapter;
import com.zendania.uicompoent.view.customwidget.UnClickRadioBtn;
import com.zendania.util.ExpressionUtil;
import com.zendania.util.XmlUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "ViewConstructor", "ResourceAsColor" })
public class AttachmentBarPraiseAndCommentView extends LinearLayout implements View.OnClickListener{

	private static final String LOGTAG = AttachmentBarPraiseAndCommentView.class.getSimpleName();
	private Context context = null;
	private onAttachmentCallback callback = null;
	
	// Modes for showAttachmentBar: TYPE_EXPRESSION opens the picker and TYPE_TEXT returns to the
	// keyboard; any other value, TYPE_DEFAULT included, leaves the views as they are.
	public static final int TYPE_DEFAULT = 0;	
	public static final int TYPE_EXPRESSION = 2;
	public static final int TYPE_TEXT = 4;

	private LinearLayout llExpressionContainer;	
	private ImageButton ibPraise_Comment;							
	private EditText etPraise_CommentInputBox;						
	private ImageButton ibPraise_CommentExpression;	
	private ImageView ivPraise_CommentFunction;						
	private Button btPraise_CommentSend;	
	private FrameLayout flPraise_CommentAttachmentBar;
	private RadioGroup rgPraise_CommentExpressionBar;                      
	private ViewPager vpPraise_CommentExpressionBar;
	private View view;
	// True while the expression panel is open in place of the keyboard; the expression button
	// toggles it and a successful send resets it to false.
	private boolean isClickExpressioned;		
	// Local like state, flipped on each like tap and sent in the result; setPrise overwrites it
	// without touching the button image.
	private boolean isPrise;						
	private String hintText="";					//输入框提示内容	
	LayoutInflater inflater = null;
	private boolean isReply;						//是否是回复状态
	private String replyUserId = "";				//回复用户的userID			
	private String replyNickname = "";			//回复用户的昵称

	public AttachmentBarPraiseAndCommentView(Context context, onAttachmentCallback callback) {
		super(context);
		this.context = context;
		this.setCallback(callback);

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent and attached with addView at the end of the constructor, so
		// this LinearLayout wraps the whole bar.
		view = inflater.inflate(R.layout.attachment_bar_praose_comment_layout, null);
		
		ibPraise_Comment = (ImageButton) view.findViewById(R.id.ibPraise_Comment);
		etPraise_CommentInputBox = (EditText) view.findViewById(R.id.etPraise_CommentInputBox);
		ibPraise_CommentExpression = (ImageButton) view.findViewById(R.id.ibPraise_CommentExpression);
		ivPraise_CommentFunction = (ImageView) view.findViewById(R.id.ivPraise_CommentFunction);
		btPraise_CommentSend = (Button) view.findViewById(R.id.btPraise_CommentSend);
		flPraise_CommentAttachmentBar = (FrameLayout) view.findViewById(R.id.flPraise_CommentAttachmentBar);
		llExpressionContainer = (LinearLayout) view.findViewById(R.id.llExpressionContainer);
		rgPraise_CommentExpressionBar = (RadioGroup) view.findViewById(R.id.rgPraise_CommentExpressionBar);
		vpPraise_CommentExpressionBar = (ViewPager) view.findViewById(R.id.vpPraise_CommentExpressionBar);
		
		// The bar starts in typing mode, so the expression icon is shown rather than the keyboard
		// icon.
		ibPraise_CommentExpression.setBackgroundResource(R.drawable.lx_icon_expression_small);

		ibPraise_Comment.setOnClickListener(this);
		ibPraise_CommentExpression.setOnClickListener(this);
		etPraise_CommentInputBox.setOnClickListener(this);
		ivPraise_CommentFunction.setOnClickListener(this);
		btPraise_CommentSend.setOnClickListener(this);
		// The watcher puts the stored hint back whenever the box becomes empty.
		etPraise_CommentInputBox.addTextChangedListener(watcher);
		etPraise_CommentInputBox.setOnFocusChangeListener(new OnFocusChangeListener() {		
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){//获得焦点
					flPraise_CommentAttachmentBar.setVisibility(View.GONE);
				}else{//失去焦点
					// Leaving an empty box cancels a pending reply; setIsReply(false) also blanks
					// the hint and the target's nickname and user id.
					if(etPraise_CommentInputBox.getText().toString().isEmpty())
					{
						setIsReply(false);
					}					
				}				
			}
		});
		addView(view);

		// This is the only place the pager pages and page dots are built.
		initExpressionOrSticker("expression");
	}
	
	//点赞(收藏)按钮
	public void setPriseButtonImageResource(boolean isPrise){
		// Only the drawable changes here; isPrise keeps whatever value it had.
		if(isPrise){
			ibPraise_Comment.setBackgroundResource(R.drawable.good_press);
		}else{
			ibPraise_Comment.setBackgroundResource(R.drawable.lx_icon_collection_normal);
		}
	}
        //点击监听事件
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id)
		{			
			case R.id.ibPraise_Comment:
				hideInputBox();								
				// The new like state goes to the callback with type 10 and no value; the button
				// drawable is left to setPriseButtonImageResource.
				isPrise = !isPrise;						
				ibPraise_CommentExpression.setBackgroundResource(R.drawable.lx_icon_expression_small);
				AttachmentResult attachmentResult = new AttachmentResult();
				attachmentResult.setType(10);
				attachmentResult.setTime(0);
				attachmentResult.setUri(null);
				attachmentResult.setPrise(isPrise);
				callback.onAttachmentAction(attachmentResult);
				break;
			case R.id.ibPraise_CommentExpression:
				// The first tap (false to true) hides the keyboard, opens the panel and shows the
				// keyboard icon; the next tap reverses all three.
				isClickExpressioned = !isClickExpressioned;
				if(!isClickExpressioned)
				{
					showInputBox();
					llExpressionContainer.setVisibility(View.GONE);
					flPraise_CommentAttachmentBar.setVisibility(View.GONE);
					ibPraise_CommentExpression.setBackgroundResource(R.drawable.lx_icon_expression_small);
				}
				else
				{
					hideInputBox();
					ibPraise_CommentExpression.setBackgroundResource(R.drawable.lx_icon_keyboard2);
					showAttachmentBar(TYPE_EXPRESSION);
				}
				break;
			case R.id.etPraise_CommentInputBox:
				// Tapping the box while the panel is open closes the panel before the keyboard is
				// raised.
				if(flPraise_CommentAttachmentBar.getVisibility() == View.VISIBLE)
				{
					flPraise_CommentAttachmentBar.setVisibility(View.GONE);
				}
				showInputBox();
				break;
			case R.id.btPraise_CommentSend:
			// The send button and the function icon both send the typed text.
			case R.id.ivPraise_CommentFunction:
				ibPraise_CommentExpression.setBackgroundResource(R.drawable.lx_icon_expression_small);
				
				// Expression names in the trimmed text are converted by ExpressionUtil; if the
				// result is empty nothing is sent and the box keeps its content.
				String textValue = ExpressionUtil.getExpressionUtil().getExpressionNumber(etPraise_CommentInputBox.getText().toString().trim(),context);
				
				if(!TextUtils.isEmpty(textValue)){
					
					// Clearing the box fires the watcher, which shows the current hint again.
					etPraise_CommentInputBox.setText("");
					AttachmentResult result = new AttachmentResult();
					
					// Reply details are copied before setIsReply(false), because that call blanks
					// the nickname and user id.
					if(isReply())
					{
						result.setReply(true);
						result.setReplyNickName(getReplyNickname());
						result.setReplyUserId(getReplyUserId());
						setIsReply(false);
					}
					
					result.setValue(textValue);		
					// Sent text uses type 1, while like taps use type 10.
					result.setType(1);
					result.setTime(0);
					result.setUri(null);
					setHintText("");
					callback.onAttachmentAction(result);
					// Reset so the next tap on the expression button opens the panel again.
					isClickExpressioned = false;
					llExpressionContainer.setVisibility(View.GONE);
					flPraise_CommentAttachmentBar.setVisibility(View.GONE);		
				}

				break;
		}
	}
	
	// Switches between panel and keyboard without updating isClickExpressioned or the expression
	// icon; onClick keeps those in step itself.
	public void showAttachmentBar(int type)
	{
		switch(type)
		{
			case TYPE_EXPRESSION:
				hideInputBox();
				flPraise_CommentAttachmentBar.setVisibility(View.VISIBLE);
				llExpressionContainer.setVisibility(View.VISIBLE);
			break;
			case TYPE_TEXT:
				showInputBox();
				llExpressionContainer.setVisibility(View.GONE);
				flPraise_CommentAttachmentBar.setVisibility(View.GONE);
			break;
		}
	}
	
	// Splits the expression list into grid pages, then fills the pager and the page dots.
	private void initExpressionOrSticker(String fileName){
		
		vpPraise_CommentExpressionBar.removeAllViews();
		
		// Each page is a grid of 7 columns by 3 rows, so 21 cells.
		int colmns = 7;
		int rows = 3;
		
		ArrayList<Expression> expressionList = XmlUtil.getXmlUtil().getExpressions();

		int pageItemCount = colmns * rows;		
		int totalPage = 0;		
		
		// Ceiling division: 45 expressions give 45/21 = 2 remainder 3, so 3 pages; exactly 42
		// gives 2; an empty list gives 0 pages and an empty pager.
		if(expressionList.size()%pageItemCount == 0)
		{
			totalPage = expressionList.size()/pageItemCount;
		}
		else
		{
			totalPage = (expressionList.size()/pageItemCount) + 1;
		}
		
		final List<View> listView = new ArrayList<View>();
		
		for(int i = 0; i < totalPage; i++)
		{
			listView.add(getViewPagerExpressionItem(i, colmns, pageItemCount, expressionList));
		}
		
		// Page dots appear only when there is more than one page.
		if(totalPage > 1)
		{
			rgPraise_CommentExpressionBar.setVisibility(View.VISIBLE);
			rgPraise_CommentExpressionBar.removeAllViews();
			
			for(int i = 0; i < totalPage; i++)
			{
				UnClickRadioBtn radioBtn = new UnClickRadioBtn(context);
				// The dot's id equals its page index, which is how ExpressionBarChangeListener
				// finds the dot to check.
				radioBtn.setId(i);
					
				if(i == 0)
				    radioBtn.setChecked(true);
				
				radioBtn.setPadding(10, 0, 10, 0);
				// The button drawable and background are made transparent so that only
				// expression_state_radio shows as the dot.
				radioBtn.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
				radioBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.expression_state_radio, 0, 0, 0);
				radioBtn.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));		
				radioBtn.setBackgroundColor(Color.TRANSPARENT);								
				rgPraise_CommentExpressionBar.addView(radioBtn);
			}
		}
		else
		{
			rgPraise_CommentExpressionBar.setVisibility(View.GONE);
		}
		
		// All page views are built up front; the adapter only attaches and detaches them and
		// matches a page to its object by identity.
		vpPraise_CommentExpressionBar.setAdapter(new PagerAdapter() {				
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}				
			@Override
			public int getCount() {
				return listView.size();
			}				
			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager)container).removeView(listView.get(position));				
			}				
			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager)container).addView(listView.get(position));				
				return listView.get(position);
			}
		});	
		vpPraise_CommentExpressionBar.setOnPageChangeListener(new ExpressionBarChangeListener(totalPage));
	}//end initExpressionOrSticker
	
	private void showInputBox() {
		// Focus is requested before showSoftInput so that the keyboard attaches to this box.
		etPraise_CommentInputBox.setFocusable(true);
		etPraise_CommentInputBox.setFocusableInTouchMode(true);
		etPraise_CommentInputBox.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);  
		imm.showSoftInput(etPraise_CommentInputBox, 0);
	}
	
	public void hideInputBox()
	{
		// The window token is null until the view is attached to a window, and hiding is skipped
		// in that case.
		if(etPraise_CommentInputBox.getWindowToken() != null)
		{
			 ((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(etPraise_CommentInputBox.getWindowToken(), 2);
		}
	}
	
	// Keeps the page dots in step with the pager by checking the dot whose id matches the selected
	// page.
	private final class ExpressionBarChangeListener implements ViewPager.OnPageChangeListener
	{		
		private int totalPage = 0;
			
		public ExpressionBarChangeListener(int totalPage)
		{
			this.totalPage = totalPage;
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		@Override
		public void onPageSelected(int index) {
			// With 3 pages, selecting page 2 gives 2 % 3 = 2 and checks dot 2.
			int radId = (index%totalPage);
			UnClickRadioBtn radBtn = (UnClickRadioBtn)rgPraise_CommentExpressionBar.findViewById(radId);
			radBtn.setChecked(true);
			
		}
		@Override
		public void onPageScrollStateChanged(int index) {}				
	};
	
	public onAttachmentCallback getCallback() {
		return callback;
	}
	
	public void setCallback(onAttachmentCallback callback) {
		this.callback = callback;
	}
	
	// Builds the grid for one page from its slice of expressionList and handles taps on its cells.
	private View getViewPagerExpressionItem(int index, int colums, int pageItemCount, final ArrayList<Expression> expressionList) {
		
		GridView gridView = (GridView) inflater.inflate(R.layout.expression_gv, null);
	
		gridView.setNumColumns(colums);
		gridView.setVerticalScrollBarEnabled(false);
		gridView.setSelector(R.color.transparent);
		
		final int pos = index;
		ArrayList<Expression> mList = new ArrayList<Expression>();		
		List<Expression> list = new ArrayList<Expression>();
		
		// Page pos takes items from pos*21 up to (pos+1)*21, or up to the list end on the last
		// page; with 45 items, page 2 is subList(42, 45).
		if((pos + 1) * pageItemCount < expressionList.size() ){
			list = expressionList.subList(pos * pageItemCount, ( pos + 1) * pageItemCount);						
		}else{
			list = expressionList.subList(pos * pageItemCount, expressionList.size());
		}
		
		// The slice is copied into mList, so the adapter holds its own list rather than a subList
		// view of expressionList.
		for(int i = 0, j = list.size(); i < j; i++) {		
			Expression expression = list.get(i);
			mList.add(expression);
		}
		
		ExpressionGvAdapter adatper = new ExpressionGvAdapter(context);		
		adatper.setList(mList);
		gridView.setAdapter(adatper);
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int positon, long id) {
				// The cell position is mapped back to the full list; on page 2, cell 1 is item
				// 2*21+1 = 43.
				final Expression expression = expressionList.get((pos * pageItemCount) + positon);
					
				if(Expression.TYPE_EXPRESSION == expression.getType())
				{	
					// An expression's real name is appended at the end of the text, wherever the
					// cursor was, and the cursor moves to the end.
					etPraise_CommentInputBox.setText(etPraise_CommentInputBox.getText().toString()+expression.getRealName());					
					etPraise_CommentInputBox.setSelection(etPraise_CommentInputBox.getText().toString().length());
				}
				else if(Expression.TYPE_DELETE == expression.getType())
				{
					// A delete cell removes one character from the end and does nothing when the
					// box is empty.
					if(etPraise_CommentInputBox.getText().length() > 0)	
					{
						etPraise_CommentInputBox.setText(etPraise_CommentInputBox.getText().toString().substring(0, etPraise_CommentInputBox.getText().toString().length()-1));
						etPraise_CommentInputBox.setSelection(etPraise_CommentInputBox.getText().toString().length());
					}
				
				}				
			}
		});
			
		return gridView;
	}
	
	// Returns the raw, untrimmed text, or an empty string when the box is empty.
	public String getText()
	{
		String value = "";
		
		if(!TextUtils.isEmpty(etPraise_CommentInputBox.getText().toString()))
		{
			value = etPraise_CommentInputBox.getText().toString();
		}
		
		return value;
	}
	TextWatcher watcher = new TextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) 
		{
		}
		@Override
		public void afterTextChanged(Editable s)
		{
			// Once the box is emptied, the hint last set by setHintText or setReplyInfo is shown
			// again.
			String value = etPraise_CommentInputBox.getText().toString();
			if(TextUtils.isEmpty(value))
			{
				etPraise_CommentInputBox.setHint(AttachmentBarPraiseAndCommentView.this.getHintText());
				etPraise_CommentInputBox.setHintTextColor(R.color.select_img_listview_divider);				
			}
		}
	};
	
	// Removes the pager pages and the page dots; nothing in this class builds them again
	// afterwards.
	public void destory()
	{
		if(vpPraise_CommentExpressionBar != null)
		{
			vpPraise_CommentExpressionBar.removeAllViews();
			
		}
		if(rgPraise_CommentExpressionBar != null)
		{
			rgPraise_CommentExpressionBar.removeAllViews();
		}
	}

	public boolean isPrise() {
		return isPrise;
	}

	public void setPrise(boolean isPrise) {
		this.isPrise = isPrise;
	}
	
	public String getHintText() {
		return hintText;
	}
	
	// The hint is stored so the watcher can restore it, and it is shown at once.
	public void setHintText(String hintText) {
		this.hintText = hintText;
		etPraise_CommentInputBox.setHint(hintText);	
		etPraise_CommentInputBox.setHintTextColor(R.color.select_img_listview_divider);
	}
	
	// setIsReply(true) runs first because it blanks the hint, nickname and user id; the values set
	// after it remain. The hint becomes the reply string followed by the nickname and a colon.
	public void setReplyInfo(String nickName,String replyUseId)
	{
		setIsReply(true);
		setHintText(Application.getContext().getString(R.string.reply)+nickName+":");
		setReplyNickname(nickName);
		setReplyUserId(replyUseId);
	}
	
	// Sets the flag and clears the hint and reply target whether reply is being turned on or off.
	public void setIsReply(boolean isReply){
		setReply(isReply);
		setHintText("");
		setReplyNickname("");
		setReplyUserId("");
	}

	public boolean isReply() {
		return isReply;
	}

	public void setReply(boolean isReply) {
		this.isReply = isReply;
	}

	public String getReplyUserId() {
		return replyUserId;
	}

	public void setReplyUserId(String replyUserId) {
		this.replyUserId = replyUserId;
	}

	public String getReplyNickname() {
		return replyNickname;
	}

	public void setReplyNickname(String replyNickname) {
		this.replyNickname = replyNickname;
	}
	
}

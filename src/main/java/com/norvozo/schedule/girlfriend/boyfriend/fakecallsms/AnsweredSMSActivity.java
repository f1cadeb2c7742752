/*
 * Plays out a scripted text conversation with one contact. The contact's name, number, photo and
 * three incoming messages arrive as intent extras, and the first message shows at once. Each reply
 * the user sends reveals the next incoming message ten seconds later. The field stage drives this:
 * onSendMessageClick acts only when stage is 1, 3 or 5, and the two delayed Runnables move it from
 * 1 to 3 and from 3 to 5 once they show the next incoming bubble. Layouts 1, 3 and 5 hold incoming
 * messages with the photo; layouts 2, 4 and 6 hold the user's replies.
 */
package com.norvozo.schedule.girlfriend.boyfriend.fakecallsms;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class AnsweredSMSActivity extends Activity {

    TextView nameText , phoneText;
	TextView messageText1 , messageText2 ,  messageText3 , messageText4 , messageText5 ,messageText6;
	LinearLayout messageLayout1 , messageLayout2 , messageLayout3 , messageLayout4 ,messageLayout5 , messageLayout6 ;
    ImageView messageImage1 , messageImage3 , messageImage5;
    /**
     * Conversation step: 1 waits for the first reply, 3 for the second and 5 for the third. After
     * the third reply it becomes 6, which matches no case, so later sends do nothing.
     */
    int stage = 1;
    EditText messageInput;
    String callerName , callerPhone , firstMessage , secondMessage , thirdMessage;
    Bitmap contactPhoto;
    
    /**
     * Closes the soft keyboard through the window token of whichever view currently has focus; it
     * is called after each reply is posted.
     */
    public void hideKeyboard() {
	    InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
	}
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answered_sms);
        
        // Extras are optional; without them the name, phone and messages stay null and no photo is
        // set.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	callerName = extras.getString("name");
        	callerPhone = extras.getString("phone");
        	
        	firstMessage = extras.getString("msg1");
        	secondMessage = extras.getString("msg2");
        	thirdMessage = extras.getString("msg3");
        	
        	contactPhoto = extras.getParcelable("bitmap");
        }
        
        messageLayout1 = (LinearLayout) findViewById(R.id.layMsg1);
        messageLayout2 = (LinearLayout) findViewById(R.id.layMsg2);
        messageLayout3 = (LinearLayout) findViewById(R.id.layMsg3);
        messageLayout4 = (LinearLayout) findViewById(R.id.layMsg4);
        messageLayout5 = (LinearLayout) findViewById(R.id.layMsg5);
        messageLayout6 = (LinearLayout) findViewById(R.id.layMsg6);
        
        nameText = (TextView) findViewById(R.id.txtName);
        phoneText = (TextView) findViewById(R.id.txtPhone);
        
        messageText1 = (TextView) findViewById(R.id.txtMsg1);
        messageText2 =  (TextView)  findViewById(R.id.txtMsg2);
        messageText3 =  (TextView)  findViewById(R.id.txtMsg3);
        messageText4 =  (TextView)  findViewById(R.id.txtMsg4);
        messageText5 =  (TextView)  findViewById(R.id.txtMsg5);
        messageText6 =  (TextView)  findViewById(R.id.txtMsg6);
        
        messageImage1 = (ImageView) findViewById(R.id.imgMsg1);
        messageImage3 = (ImageView) findViewById(R.id.imgMsg3);
        messageImage5 = (ImageView) findViewById(R.id.imgMsg5);
        messageInput = (EditText) findViewById(R.id.editText);
        
        nameText.setText(callerName);
        phoneText.setText(callerPhone);
        
        messageText1.setText(firstMessage);
        
        // Without a photo extra, the first incoming bubble keeps whatever image the layout
        // declares.
        if(contactPhoto != null)
        {
            messageImage1.setImageBitmap(contactPhoto);
        }
    }
    
    /**
     * Posted ten seconds after the first reply; it shows the second incoming message and sets
     * stage to 3 so the second reply can be sent.
     */
    class ReplyTwoReveal implements  Runnable
    {

		@Override
		public void run() {
			messageLayout3.setVisibility(View.VISIBLE);
	        messageText3.setText(secondMessage);
	        
	        if(contactPhoto != null)
	            messageImage3.setImageBitmap(contactPhoto);
	        
	        stage = 3;
		}
    	
    }
    
    /**
     * Same as ReplyTwoReveal, but for the third incoming message, and it sets stage to 5.
     */
    class ReplyThreeReveal implements Runnable
    {

		@Override
		public void run() {
			 messageLayout5.setVisibility(View.VISIBLE);
	         messageText5.setText(thirdMessage);
	         
	         if(contactPhoto != null)
	             messageImage5.setImageBitmap(contactPhoto);
	       
	             stage = 5;
			
		}
    	
    }
  
    /**
     * Click handler for the send button. At an accepted stage, empty input only shows a toast;
     * otherwise the text goes into the next outgoing bubble, the input is cleared and the keyboard
     * hidden. Example: at stage 1 with input "hi", bubble 2 shows "hi" and ReplyTwoReveal is
     * scheduled 10 * 1000 ms later.
     */
    public void onSendMessageClick(View V)
    {
    	switch(stage)
    	{
    			case 1:
    				if(messageInput.getText().toString().equals(""))
                    Toast.makeText(getApplicationContext(), "Message is empty", Toast.LENGTH_SHORT).show();
                    else
                    {
                    	messageLayout2.setVisibility(View.VISIBLE);
                        messageText2.setText(messageInput.getText().toString());
                        messageInput.setText("");
                        hideKeyboard();
                        
                        // A Handler created in a click handler binds to the main thread's looper,
                        // so the posted Runnable can touch views directly.
                        new Handler().postDelayed(new ReplyTwoReveal(), 10 * 1000);
                    }
        			break;
    				
    			case 3:
    				 if(messageInput.getText().toString().equals(""))
                     Toast.makeText(getApplicationContext(), "Message is empty", Toast.LENGTH_SHORT).show();
                     else
                     {
                     	messageLayout4.setVisibility(View.VISIBLE);
                         messageText4.setText(messageInput.getText().toString());
                         messageInput.setText("");
                         hideKeyboard();
                         
                         new Handler().postDelayed(new ReplyThreeReveal(), 10 * 1000);
                     }
        			 break;
        			 
    			case 5:
    				 if(messageInput.getText().toString().equals(""))
                     Toast.makeText(getApplicationContext(), "Message is empty", Toast.LENGTH_SHORT).show();
                     else
                     {
                     	messageLayout6.setVisibility(View.VISIBLE);
                         messageText6.setText(messageInput.getText().toString());
                         messageInput.setText("");
                         hideKeyboard();
                         // The last reply schedules nothing; moving from 5 to 6 leaves every later
                         // click without a matching case.
                         stage++;
                       
                     }
        			 break;
        			
    	}
    }
    
    @Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
	}
   
}

/*
 * Shows the main control screen: four lamp toggles, buttons that open the power and convenience
 * screens, and a voice command button. When DeviceControlActivity.isAddTempAircon is true, a
 * second layout adds heating, cooling and ventilation buttons. Lamp state is held by the hosting
 * DeviceControlActivity as a char array of '0'/'1' plus request flags such as txDcommSetLamp and
 * TxDcommSetPatten. This fragment only edits those shared fields and repaints through lampDisplay
 * and etcDisplay, and it never talks to the device directly. Voice input runs either through an
 * in-app SpeechRecognizer, whose listener parses partial and final results in stringAnalyze, or
 * through the system recognition activity, whose answer returns to onActivityResult. Every tap is
 * refused with a wait toast until DeviceControlActivity.isCommInitEnd is true.
 */
package com.jalsavo.iotswitch2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class FragmentControlMain extends Fragment {
	/**
	 * Log tag shared by every message in this fragment.
	 */
	private static final String TAG = "MyBLE2";

	/**
	 * The lamp buttons, labels, state texts and dot images are indexed 1 to 4 and match
	 * lampState[0] to lampState[3] of the activity.
	 */
	ImageButton bt_lamp1, bt_lamp2, bt_lamp3, bt_lamp4;
	/**
	 * bt_boiler, bt_aircon and bt_fan are only looked up in the isAddTempAircon layout and stay
	 * null otherwise, so every use of them is wrapped in the same flag check.
	 */
	Button bt_power, bt_boiler, bt_aircon, bt_fan, bt_convenience, bt_recognition;
    TextView textV_lamp1, textV_lamp2, textV_lamp3, textV_lamp4;
    TextView textV2_lamp1, textV2_lamp2, textV2_lamp3, textV2_lamp4;
	ImageView imageV_lamp1, imageV_lamp2, imageV_lamp3, imageV_lamp4;

    //For Voice Recognition
	DeviceControlActivity ctlMainActivity;
	/**
	 * Recognition request built once in initRecognizer and reused by every startListening call.
	 */
	Intent intent;
	SpeechRecognizer recognizer;
	/**
	 * is_listening blocks a second startListening while a session is open. isSpeechReady is set
	 * once the recognizer reports it is ready. isSpeechPartialOk records that a partial result has
	 * already acted, so the final result and a later error are ignored.
	 */
	boolean is_listening, isSpeechReady, isSpeechPartialOk;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "FragmentControlMain onCreateView()");
		ViewGroup rootView;
		// Runs before ctlMainActivity is assigned, and it needs only getActivity(), so the
		// recognizer exists before the voice button can be tapped.
		if(DeviceControlActivity.isSpeechRecognizer) initRecognizer();

        // The cast assumes the fragment is always hosted by DeviceControlActivity; all lamp state
        // and request flags are read and written through this reference.
        ctlMainActivity = ((DeviceControlActivity) getActivity());
        // The layout choice fixes which views exist. Only fragment_control_main2 contains the
        // boiler, aircon and fan buttons.
        if( DeviceControlActivity.isAddTempAircon) {
            rootView = (ViewGroup) inflater.inflate(R.layout.fragment_control_main2, container, false);
            bt_boiler = rootView.findViewById(R.id.bt_boiler);
            bt_aircon = rootView.findViewById(R.id.bt_aircon);
            bt_fan = rootView.findViewById(R.id.bt_fan);
        } else {
            rootView = (ViewGroup) inflater.inflate(R.layout.fragment_control_main, container, false);
        }
        bt_lamp1 = rootView.findViewById(R.id.bt_lamp1);
        bt_lamp2 = rootView.findViewById(R.id.bt_lamp2);
        bt_lamp3 = rootView.findViewById(R.id.bt_lamp3);
        bt_lamp4 = rootView.findViewById(R.id.bt_lamp4);
        textV_lamp1 = rootView.findViewById(R.id.textV_lamp1);
        textV_lamp2 = rootView.findViewById(R.id.textV_lamp2);
        textV_lamp3 = rootView.findViewById(R.id.textV_lamp3);
        textV_lamp4 = rootView.findViewById(R.id.textV_lamp4);
        textV2_lamp1 = rootView.findViewById(R.id.textV2_lamp1);
        textV2_lamp2 = rootView.findViewById(R.id.textV2_lamp2);
        textV2_lamp3 = rootView.findViewById(R.id.textV2_lamp3);
        textV2_lamp4 = rootView.findViewById(R.id.textV2_lamp4);
        imageV_lamp1 = rootView.findViewById(R.id.imageV_lamp1);
        imageV_lamp2 = rootView.findViewById(R.id.imageV_lamp2);
        imageV_lamp3 = rootView.findViewById(R.id.imageV_lamp3);
        imageV_lamp4 = rootView.findViewById(R.id.imageV_lamp4);

        bt_power = rootView.findViewById(R.id.bt_power);
        bt_convenience = rootView.findViewById(R.id.bt_convenience);
        bt_recognition = rootView.findViewById(R.id.bt_recognition);

        // On tablets each dimension is multiplied by MainActivity.fontSizeTable before being
        // applied, so a factor of 1.5 makes a 20-unit dimension 30.
        if(MainActivity.isTablet){
            float textLampSize = getResources().getDimension(R.dimen.text_lamp1_size);
            textLampSize = textLampSize * MainActivity.fontSizeTable;
            float textLamp2Size = getResources().getDimension(R.dimen.text_lamp2_size);
            textLamp2Size = textLamp2Size * MainActivity.fontSizeTable;
            float textEtcSize = getResources().getDimension(R.dimen.text_etc1_size);
            textEtcSize = textEtcSize * MainActivity.fontSizeTable;
            textV_lamp1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textLampSize);
            textV_lamp2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textLampSize);
            textV_lamp3.setTextSize(TypedValue.COMPLEX_UNIT_PX, textLampSize);
            textV_lamp4.setTextSize(TypedValue.COMPLEX_UNIT_PX, textLampSize);
            textV2_lamp1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textLamp2Size);
            textV2_lamp2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textLamp2Size);
            textV2_lamp3.setTextSize(TypedValue.COMPLEX_UNIT_PX, textLamp2Size);
            textV2_lamp4.setTextSize(TypedValue.COMPLEX_UNIT_PX, textLamp2Size);
            bt_power.setTextSize(TypedValue.COMPLEX_UNIT_PX, textEtcSize);
            bt_convenience.setTextSize(TypedValue.COMPLEX_UNIT_PX, textEtcSize);
            bt_recognition.setTextSize(TypedValue.COMPLEX_UNIT_PX, textEtcSize);
            // These three buttons exist only in this layout, so their sizing needs the same guard
            // as their lookup.
            if( DeviceControlActivity.isAddTempAircon){
                bt_boiler.setTextSize(TypedValue.COMPLEX_UNIT_PX, textEtcSize);
                bt_aircon.setTextSize(TypedValue.COMPLEX_UNIT_PX, textEtcSize);
                bt_fan.setTextSize(TypedValue.COMPLEX_UNIT_PX, textEtcSize);
            }
        }

        //Update Display
        lampDisplay();
        // Painting happens before the listeners are attached, so a recreated view immediately
        // shows the state already stored in the activity.
        etcDisplay();

//		Lamp1 control
		bt_lamp1.setOnClickListener( new View.OnClickListener() {
			// Each lamp tap works as a toggle with a busy guard. It flips lampState for that lamp,
			// names the lamp in lampNumber, and sets txDcommSetLamp, which stays true until
			// something outside this fragment clears it. Until then further taps only show the
			// wait toast.
			public void onClick(View v) {
				// In display test mode the busy flag is forced off, so every tap toggles without
				// waiting.
				if(MainActivity.isDisplayTest) ctlMainActivity.txDcommSetLamp = false;
		   		if( !ctlMainActivity.txDcommSetLamp && DeviceControlActivity.isCommInitEnd) {
                    ctlMainActivity.lampNumber = '1';
                    ctlMainActivity.txDcommSetLamp = true;
					// Lamp 1 has no lampCount check, so it can be toggled whatever the registered
					// lamp count is.
					if( ctlMainActivity.lampState[0] == '0' ) ctlMainActivity.lampState[0] ='1';
					else ctlMainActivity.lampState[0] ='0';
					lampDisplay();		
				} else {
					Toast.makeText(getActivity(), "동작중입니다.잠시 기다리세요", Toast.LENGTH_SHORT).show();
					Log.d(TAG, "Wait!! txDcommSetLamp="+ ctlMainActivity.txDcommSetLamp + " isCommInitEnd=" + DeviceControlActivity.isCommInitEnd);
				}
			}
		});

//		Lamp2 control
		bt_lamp2.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				if(MainActivity.isDisplayTest) ctlMainActivity.txDcommSetLamp = false;
		   		if( !ctlMainActivity.txDcommSetLamp && DeviceControlActivity.isCommInitEnd) {
		   			// lampCount is an ASCII digit; subtracting 0x30 turns '1' (0x31) into 1. With
		   			// a count of 1, this lamp is unregistered and the tap returns without a toast.
		   			// This check comes after the busy check, so a busy state still shows the toast
		   			// first.
		   			if((ctlMainActivity.lampCount-0x30) < 2) return;
                    ctlMainActivity.lampNumber = '2';
                    ctlMainActivity.txDcommSetLamp = true;
					if( ctlMainActivity.lampState[1] == '0' ) ctlMainActivity.lampState[1] ='1';
					else ctlMainActivity.lampState[1] ='0';
					lampDisplay();		
				} else {
					Toast.makeText(getActivity(), "동작중입니다.잠시 기다리세요", Toast.LENGTH_SHORT).show();
					Log.d(TAG, "Wait!! txDcommSetLamp="+ ctlMainActivity.txDcommSetLamp + " isCommInitEnd=" + DeviceControlActivity.isCommInitEnd);
				}
			}
		});

//		Lamp3 control
		bt_lamp3.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				if(MainActivity.isDisplayTest) ctlMainActivity.txDcommSetLamp = false;
		   		if( !ctlMainActivity.txDcommSetLamp && DeviceControlActivity.isCommInitEnd) {
                    // Same count check as lamp 2: lamp 3 needs a count of at least 3.
                    if((ctlMainActivity.lampCount-0x30) < 3) return;
                    ctlMainActivity.lampNumber = '3';
                    ctlMainActivity.txDcommSetLamp = true;
					if( ctlMainActivity.lampState[2] == '0' ) ctlMainActivity.lampState[2] ='1';
					else ctlMainActivity.lampState[2] ='0';
					lampDisplay();		
				} else {
					Toast.makeText(getActivity(), "동작중입니다.잠시 기다리세요", Toast.LENGTH_SHORT).show();
					Log.d(TAG, "Wait!! txDcommSetLamp="+ ctlMainActivity.txDcommSetLamp + " isCommInitEnd=" + DeviceControlActivity.isCommInitEnd);
				}
			}
		});

//		Lamp4 control
		bt_lamp4.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				if(MainActivity.isDisplayTest) ctlMainActivity.txDcommSetLamp = false;
		   		if( !ctlMainActivity.txDcommSetLamp && DeviceControlActivity.isCommInitEnd ) {
                    // Lamp 4 reacts only when all four lamps are registered.
                    if((ctlMainActivity.lampCount-0x30) < 4) return;
                    ctlMainActivity.lampNumber = '4';
                    ctlMainActivity.txDcommSetLamp = true;
					if( ctlMainActivity.lampState[3] == '0' ) ctlMainActivity.lampState[3] ='1';
					else ctlMainActivity.lampState[3] ='0';
					lampDisplay();		
				} else {
					Toast.makeText(getActivity(), "동작중입니다.잠시 기다리세요", Toast.LENGTH_SHORT).show();
					Log.d(TAG, "Wait!! txDcommSetLamp="+ ctlMainActivity.txDcommSetLamp + " isCommInitEnd=" + DeviceControlActivity.isCommInitEnd);
				}
			}
		});

//		Power control
		bt_power.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
		   		if( !DeviceControlActivity.isCommInitEnd) {
					Toast.makeText(getActivity(), "동작중입니다.잠시 기다리세요", Toast.LENGTH_SHORT).show();
					Log.d(TAG, "Wait!! isCommInitEnd=" + DeviceControlActivity.isCommInitEnd);
				} else { 
					// The activity swaps this fragment for the power screen; the argument is the
					// resource id R.integer.Display_CtlPower itself.
					ctlMainActivity.onFragmentChanged(R.integer.Display_CtlPower);
				}
			}
		});

//		Boiler control
		if( DeviceControlActivity.isAddTempAircon){
		    // Listeners for the three climate buttons are only attached inside this guard, because
		    // the buttons are null in the other layout.
		    bt_boiler.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		   		if( !DeviceControlActivity.isCommInitEnd) {
					Toast.makeText(getActivity(), "동작중입니다.잠시 기다리세요", Toast.LENGTH_SHORT).show();
					Log.d(TAG, "Wait!! isCommInitEnd=" + DeviceControlActivity.isCommInitEnd);
				} else { 
                    // A disabled device makes the tap do nothing and show no message. An enabled
                    // one first raises the status request flag and then switches screens, so the
                    // request is already pending when the next screen appears.
                    if(DeviceControlActivity.enableDevTemp) {
                        DeviceControlActivity.txDcommReqTempStatus = true;
                        ctlMainActivity.onFragmentChanged(R.integer.Display_CtlTemp);
                    }
				}
			}
		 });

//		Aircon control
		bt_aircon.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
		   		if( !DeviceControlActivity.isCommInitEnd) {
					Toast.makeText(getActivity(), "동작중입니다.잠시 기다리세요", Toast.LENGTH_SHORT).show();
					Log.d(TAG, "Wait!! isCommInitEnd=" + DeviceControlActivity.isCommInitEnd);
				} else { 
                    // Same pattern as the boiler: raise the aircon status request, then open the
                    // aircon screen.
                    if(DeviceControlActivity.enableDevAircon) {
                        DeviceControlActivity.txDcommReqAirconStatus = true;
                        ctlMainActivity.onFragmentChanged(R.integer.Display_CtlAircon);
                    }
				}
			}
		});

//		Fan control
		bt_fan.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
		   		if( !DeviceControlActivity.isCommInitEnd) {
					Toast.makeText(getActivity(), "동작중입니다.잠시 기다리세요", Toast.LENGTH_SHORT).show();
					Log.d(TAG, "Wait!! isCommInitEnd=" + DeviceControlActivity.isCommInitEnd);
				} else { 
                    // Same pattern for the fan: raise the fan status request, then open the fan
                    // screen.
                    if(DeviceControlActivity.enableDevFan) {
                        DeviceControlActivity.txDcommReqFanStatus = true;
                        ctlMainActivity.onFragmentChanged(R.integer.Display_CtlFan);
                    }
				}
			}
		});
        }

//		Convenience control
		bt_convenience.setOnClickListener(  new View.OnClickListener() {
			public void onClick(View v) {
		   		if( !DeviceControlActivity.isCommInitEnd) {
					Toast.makeText(getActivity(), "동작중입니다.잠시 기다리세요", Toast.LENGTH_SHORT).show();
					Log.d(TAG, "Wait!! isCommInitEnd=" + DeviceControlActivity.isCommInitEnd);
				} else { 
					ctlMainActivity.onFragmentChanged(R.integer.Display_CtlConvMain);
				}
			}
		});

//        Voice Recognition control
        bt_recognition.setOnClickListener(  new View.OnClickListener() {
			public void onClick(View v) {
		   		if( !DeviceControlActivity.isCommInitEnd) {
					Toast.makeText(getActivity(), "동작중입니다.잠시 기다리세요", Toast.LENGTH_SHORT).show();
					Log.d(TAG, "Wait!! isCommInitEnd=" + DeviceControlActivity.isCommInitEnd);
				} else {
                    // Chooses between two voice paths. The in-app SpeechRecognizer gives results
                    // to voice_recognition. The system recognition activity returns its result to
                    // onActivityResult. Both first ask the PackageManager whether any activity
                    // handles ACTION_RECOGNIZE_SPEECH.
                    if(DeviceControlActivity.isSpeechRecognizer) {
                        PackageManager pm = getActivity().getPackageManager();
                        List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
                        if (activities.size() > 0) {
                            // From Android M on, recording needs a runtime permission, so the
                            // recognizer only starts if MainActivity.recordPermission is set.
                            // Older versions start without that check.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if( MainActivity.recordPermission) startRecognizer();
                                else Toast.makeText(getActivity(), "음성인식 권한 설정이 필요합니다.", Toast.LENGTH_SHORT).show();
                            } else startRecognizer();
                        } else {
                            Toast.makeText(getActivity(), "음성인식기가 지원되지 않습니다.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        PackageManager pm = getActivity().getPackageManager();
                        List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
                        if (activities.size() > 0) {
                            Intent reconAIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                            reconAIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                            reconAIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, "조명제어 내용을 말해주세요");
                            // Request code 20 is the value onActivityResult tests for.
                            startActivityForResult(reconAIntent, 20);
                        } else {
                            Toast.makeText(getActivity(), "no app....", Toast.LENGTH_SHORT).show();
                        }
                    }

				}
			}
		});

		return rootView;
	}
	
	@Override 
    public void onResume() {
        Log.d(TAG, "FragmentControlMain onResume()");
        super.onResume();
    }

	// The recognizer made in onCreateView is released with its view; the next view makes a new one.
	@Override
	public void onDestroyView() {
		if(recognizer != null) recognizer.destroy();
		super.onDestroyView();
	}

	/**
	 * Handles the result of the system recognition activity. The candidates are scanned in order,
	 * and the first one that contains an on-keyword or an off-keyword sets all four lamps on or
	 * off. It also raises TxDcommSetPatten and repaints. On-keywords are tested first, so a
	 * candidate that holds both counts as on.
	 */
	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ArrayList<String> results;

		Log.d(TAG, "onActivityResult() requestCode="+requestCode+" resultCode="+resultCode+" data="+data);
		
		// Only request code 20 is handled; any other result is passed to super and otherwise
		// ignored.
		if( requestCode == 20) {
			if (resultCode == Activity.RESULT_OK) {
				results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				for (int i = 0, size = results.size(); i < size; i++) {
					Log.d(TAG,"result #" + i + " " + results.get(i));
					String findKey1 = results.get(i);
					int t1 = findKey1.indexOf("켜");
					int t2 = findKey1.indexOf("키");
					int t3 = findKey1.indexOf("온");
					int r1 = findKey1.indexOf("꺼");
					int r2 = findKey1.indexOf("끄");
					int r3 = findKey1.indexOf("오프");
					if( t1 != -1 || t2 != -1 || t3 != -1 ) {
						DeviceControlActivity.TxDcommSetPatten = true;
						ctlMainActivity.lampState[0] ='1';
						ctlMainActivity.lampState[1] ='1';
						ctlMainActivity.lampState[2] ='1';
						ctlMainActivity.lampState[3] ='1';
						Log.d(TAG,"voice lamp on");

	    				lampDisplay();
	    				
	    				break;
					} else if( r1 != -1 || r2 != -1 || r3 != -1 ) {
						DeviceControlActivity.TxDcommSetPatten = true;
						ctlMainActivity.lampState[0] ='0';
						ctlMainActivity.lampState[1] ='0';
						ctlMainActivity.lampState[2] ='0';
						ctlMainActivity.lampState[3] ='0';
						Log.d(TAG,"voice lamp off");
		
		    			lampDisplay();
		    			
		    			break;
					} else if( i == results.size()-1){
						Toast.makeText(getActivity(), "일치하지 않습니다. 다시 시도하세요", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	/**
	 * Builds the reusable Korean free-speech request with partial results on and attaches
	 * voice_recognition. Any exception is only logged, which leaves recognizer null.
	 * startRecognizer then fails inside its own try and logs the failure too.
	 */
	public void initRecognizer() {
		try {
			intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getActivity().getPackageName());
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ko-KR");   //한국어
			intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
			recognizer = SpeechRecognizer.createSpeechRecognizer(getActivity());
			recognizer.setRecognitionListener(voice_recognition);

			is_listening = false;
			isSpeechReady = false;
		}
		catch (Exception e) {
			Log.d(TAG, "initRecognizer() Exption Err: " + e.getMessage());
		}	
	}
		
	/**
	 * Opens a session only when none is running and resets the per-session flags. The listener
	 * clears is_listening again on end of speech, on error, on results, or once a lamp command has
	 * been applied.
	 */
	public void startRecognizer() {
		try {
			if(get_status() == false  ) {
				recognizer.startListening(intent);
				is_listening = true;
				isSpeechReady = false;
				isSpeechPartialOk = false;
			}	
		}
		catch (Exception e) {
			Log.d(TAG, "start_proc() Exption Err: " + e.getMessage());
		}	
	}

	public boolean get_status() {
		return is_listening;
	}

	/**
	 * Callbacks of the in-app recognizer. They run on the main thread and share the dialog fields
	 * below, and they drive the flags of the fragment.
	 */
	public RecognitionListener voice_recognition = new RecognitionListener()
	{
		// A new dialog is created on every onReadyForSpeech, and end of speech, error or a matched
		// partial result dismisses it.
		Dialog myDialog;
		ImageView imageV_voice;
		TextView txtV_voice1;

		@Override
		public void onReadyForSpeech(Bundle params) {
			Log.d(TAG, "Ready Speech");
			Toast.makeText(getActivity(), "음성인식 중입니다", Toast.LENGTH_SHORT).show();
			// isSpeechReady lets onError tell a no-match after real listening from one that
			// arrived before the recognizer was ready.
			isSpeechReady = true;

			final View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_voice,null);
			myDialog = new Dialog(getActivity());
			myDialog.setContentView(dialogView);
			// Widens the dialog window to the full screen width.
			WindowManager.LayoutParams wParams = myDialog.getWindow().getAttributes();
			wParams.width = WindowManager.LayoutParams.MATCH_PARENT;
			myDialog.getWindow().setAttributes(wParams);
			imageV_voice = myDialog.findViewById(R.id.imageV_voice);
			imageV_voice.setImageResource(R.mipmap.a0d_voice0);
			txtV_voice1 = myDialog.findViewById(R.id.txtV_voice1);
			txtV_voice1.setText("조명제어 내용을 말해주세요");
			if(MainActivity.isTablet) {
				float textSiteDg = getResources().getDimension(R.dimen.text_title_size);
				textSiteDg = textSiteDg * MainActivity.fontSizeTable;
				txtV_voice1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSiteDg);
				// On tablets the microphone image margins are doubled; for example a 10 px top
				// margin becomes 20 px.
				LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams)imageV_voice.getLayoutParams();
				params2.topMargin = params2.topMargin * 2;
				params2.bottomMargin = params2.bottomMargin * 2;
				imageV_voice.setLayoutParams(params2);
			}
			myDialog.show();
			Log.d(TAG, "Dialog show");
		}

		@Override
		public void onBeginningOfSpeech() {
			Log.d(TAG, "Start Speech");
		}
				
		@Override
		public void onRmsChanged(float rmsdB) {
			// imageV_voice is null until the first onReadyForSpeech, and this check avoids a crash
			// from early level updates. The level maps to five images: for example 8.5 dB falls in
			// the band from 7 to 10 and shows a0d_voice3, and anything below 1 dB shows
			// a0d_voice0.
			if(imageV_voice != null) {
				if (rmsdB >= 10.0) imageV_voice.setImageResource(R.mipmap.a0d_voice4);
				else if (rmsdB >= 7.0) imageV_voice.setImageResource(R.mipmap.a0d_voice3);
				else if (rmsdB >= 4.0) imageV_voice.setImageResource(R.mipmap.a0d_voice2);
				else if (rmsdB >= 1.0) imageV_voice.setImageResource(R.mipmap.a0d_voice1);
				else imageV_voice.setImageResource(R.mipmap.a0d_voice0);
			}
		}
				
		@Override
		public void onBufferReceived(byte[] buffer) {
			Log.d(TAG, "onBufferReceived()");
		}
				
		@Override
		public void onEndOfSpeech() {
			Log.d(TAG, "End Speech");
			// The label is restored only in the layout without climate buttons.
			if( !DeviceControlActivity.isAddTempAircon) bt_recognition.setText("음성인식");
			is_listening = false;
			if(myDialog != null) {
				myDialog.dismiss();
				Log.d(TAG, "onEndOfSpeech(): Dialog dismiss");  
			}
		}
				
		@Override
		public void onError(int errorCode) {
			// Every error closes the session and the dialog first, so the next tap can start a new
			// session.
			is_listening = false;
			if(myDialog != null) {
				myDialog.dismiss();
				Log.d(TAG, "onError(): Dialog dismiss");
			}

			// showErr at 1 means the generic retry toast is shown at the end. Cases that show
			// their own message, or that should stay silent, set it to 0.
			int showErr = 1;
			// When a partial result has already applied a command, the error that follows
			// stopListening is not reported to the user.
			if( isSpeechPartialOk ) {
				Log.d(TAG, "onError(): Aleady Partial ok");
				return;
			}
			switch (errorCode) {
			case SpeechRecognizer.ERROR_SERVER:
				Log.d(TAG, "Err Speech: ERROR_SERVER");
				Toast.makeText(getActivity(), "서버에러! 네트웍을 확인하세요", Toast.LENGTH_SHORT).show();
				showErr = 0;
				break;
			case SpeechRecognizer.ERROR_CLIENT:
				Log.d(TAG, "Err Speech: ERROR_CLIENT");
				Toast.makeText(getActivity(), "클라이언트에러!", Toast.LENGTH_SHORT).show();
				showErr = 0;
				break;
			case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
				Log.d(TAG, "Err Speech: ERROR_SPEECH_TIMEOUT");
				break;
			case SpeechRecognizer.ERROR_NO_MATCH:
				// A no-match before the recognizer was ready is only logged and shows no toast.
				// After readiness it falls through to the retry toast.
				if( isSpeechReady ) Log.d(TAG, "Err Speech: ERROR_NO_MATCH");
				else {
					Log.d(TAG, "Err Speech: ERROR_NO_MATCH : 이상동작");
					showErr = 0;
				}
				break;
			case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
				Log.d(TAG, "Err Speech: ERROR_RECOGNIZER_BUSY");
				Toast.makeText(getActivity(), "잠시만 기다려주세요", Toast.LENGTH_SHORT).show();
				showErr = 0;
				break;
			case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
				Log.d(TAG, "Err Speech: ERROR_INSUFFICIENT_PERMISSIONS");
				Toast.makeText(getActivity(), "음성인식 권한 설정이 필요합니다", Toast.LENGTH_SHORT).show();
				showErr = 0;
				break;
			default: 
				Log.d(TAG, "Err Speech: " + errorCode);
				break;
			}
			if(showErr == 1)    Toast.makeText(getActivity(), "다시  시도해 주세요", Toast.LENGTH_SHORT).show();
			if( !DeviceControlActivity.isAddTempAircon) bt_recognition.setText("음성인식");
		}
				
		@Override
		public void onResults(Bundle results) { //음성인식 결과가 인자로 들어옴
		
			Log.d(TAG, "onResults()");
			// Final results are parsed as stage 2. stringAnalyze skips them when a partial result
			// already acted.
			is_listening = false;
			isSpeechReady = false;
			stringAnalyze(2,results);
		}
				
		@Override
		public void onPartialResults(Bundle partialResults) {
		//마지막 onResults() 호출시 중복동작 방지
			Log.d(TAG, "onPartialResults()");
			// Partial results are parsed as stage 1. A command found here acts at once and sets
			// isSpeechPartialOk, so onResults does not apply it again.
			stringAnalyze(1, partialResults);
		}
				
		@Override
		public void onEvent(int eventType, Bundle params) {
			Log.d(TAG, "onEvent()");
		}
		
		// Parses recognition candidates in two passes. The first pass decides on or off from the
		// first candidate that has such a keyword. The second pass picks the device from the first
		// candidate that has a device keyword, so the two can come from different candidates. For
		// example, if candidate 0 holds only an on-keyword and candidate 1 only a lamp keyword,
		// all lamps turn on. stage 2 is a final result and stage 1 a partial one, and only stage 2
		// shows mismatch toasts.
		public void stringAnalyze(int stage, Bundle bundle) {

			if( stage == 2 && isSpeechPartialOk ) {
				Log.d(TAG, "stringAnalyze() Auto End!!");
				return;
			}
			
			Log.d(TAG, "stringAnalyze() Start!!");
			// onFull defaults to on. exitFind only turns false when the last candidate is reached
			// without an on/off keyword, and an empty list leaves both defaults in place.
			boolean onFull = true;
			boolean exitFind = true;
			String key = SpeechRecognizer.RESULTS_RECOGNITION;
			Log.d(TAG, "key: " + key);
			
			ArrayList<String> mResult = bundle.getStringArrayList(key);
			String[] rs = new String[mResult.size()];
			mResult.toArray(rs);
			
			// find the on/off command
			for( int i=0; i<mResult.size(); i++ ) {
				Log.d(TAG, "result #" + i + " " + rs[i]);
				String findKey1 = rs[i];
				int t1 = findKey1.indexOf("켜");
				int t2 = findKey1.indexOf("키");
				int t3 = findKey1.indexOf("온");
				int r1 = findKey1.indexOf("꺼");
				int r2 = findKey1.indexOf("끄");
				int r3 = findKey1.indexOf("오프");
				// On-keywords are tested before off-keywords, so a candidate that holds both is
				// treated as on.
				if( t1 != -1 || t2 != -1 || t3 != -1 ) {
					onFull = true;
					Log.d(TAG,"voice: Device on");
					break;
				} else if( r1 != -1 || r2 != -1 || r3 != -1 ) {
					onFull = false;
					Log.d(TAG,"voice: Device off");
					break;
				} else if( i==mResult.size()-1){
					exitFind = false;
					if( stage == 2) Toast.makeText(getActivity(), "일치하지 않습니다. 다시 시도하세요", Toast.LENGTH_SHORT).show();
				}
			}

			// With no on/off keyword in any candidate, nothing changes and the device pass is
			// skipped.
			if( !exitFind) return;
			
			int h1, h2, h3, h4, h5, h6;
			int l1, l2, l3;
			int w1, w2, w3;
			
			// find the target device
			for( int i=0; i<mResult.size(); i++ ) {
				String findKey1 = rs[i];
				l1 = findKey1.indexOf("조명");
				l2 = findKey1.indexOf("불");
				l3 = findKey1.indexOf("램프");
				
				h1 = findKey1.indexOf("난방");
				h2 = findKey1.indexOf("보일러");
				h3 = findKey1.indexOf("남방");
				h4 = findKey1.indexOf("냉방");
				h5 = findKey1.indexOf("에어컨");
				h6 = findKey1.indexOf("에어콘");
				
				w1 = findKey1.indexOf("환기");
				w2 = findKey1.indexOf("한기");
				w3 = findKey1.indexOf("황기");

				// Device keywords are checked in a fixed order: lamp, then heating, then cooling,
				// then ventilation. The first match in a candidate wins.
				if( l1 != -1 || l2 != -1 || l3 != -1 ) {
					Log.d(TAG,"voice: Device Lamp");
					// A lamp command sets all four states and TxDcommSetPatten, repaints, and
					// clears the session flags so a new tap can start listening.
					if(onFull){
                        DeviceControlActivity.TxDcommSetPatten = true;
                        ctlMainActivity.lampState[0] ='1';
                        ctlMainActivity.lampState[1] ='1';
                        ctlMainActivity.lampState[2] ='1';
                        ctlMainActivity.lampState[3] ='1';
                        lampDisplay();
						isSpeechReady = false;
                        is_listening = false;
					}
					else{
                        DeviceControlActivity.TxDcommSetPatten = true;
                        ctlMainActivity.lampState[0] ='0';
                        ctlMainActivity.lampState[1] ='0';
                        ctlMainActivity.lampState[2] ='0';
                        ctlMainActivity.lampState[3] ='0';
                        lampDisplay();
						isSpeechReady = false;
                        is_listening = false;
					}
					break;
				} else if( h1 != -1 || h2 != -1 || h3 != -1 ){
					Log.d(TAG,"voice: Device Temp");
					if(onFull){
						FragmentControlTemp.enableTempExit = true;
					}
					else{
						FragmentControlTemp.enableTempExit = false;
					}
                    if(DeviceControlActivity.isAddTempAircon)  DeviceControlActivity.TxDcommSetExit = true;
					break;
				} else if( h4 != -1 || h5 != -1 || h6 != -1 ){
					Log.d(TAG,"voice: Device Aircon");
					if(onFull){
						FragmentControlAircon.enableAirPwr = true;
					}
					else {
						FragmentControlAircon.enableAirPwr = false;
					}
                    if(DeviceControlActivity.isAddTempAircon)  DeviceControlActivity.TxDcommSetPwrAir = true;
					break;
				} else if( w1 != -1 || w2 != -1 || w3 != -1 ){
					Log.d(TAG,"voice: Device Fan");
					if(onFull){
						FragmentControlFan.enableFanPwr = true;
					}
					else {
						FragmentControlFan.enableFanPwr = false;
					}
                    if(DeviceControlActivity.isAddTempAircon)  DeviceControlActivity.TxDcommSetPwrFan = true;
					break;
				} else if( i==mResult.size()-1){
					if( stage == 2) Toast.makeText(getActivity(), "일치하지 않습니다. 다시 시도하세요", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			
			// Once one of these request flags is pending, listening stops and the dialog closes.
			// At stage 1 the partial flag is also set, so the final onResults and any error that
			// follows stopListening are ignored.
			if( DeviceControlActivity.TxDcommSetPatten || DeviceControlActivity.TxDcommSetPwrAir || DeviceControlActivity.TxDcommSetExit || DeviceControlActivity.TxDcommSetPwrFan ) {
				//partial일때 (stage == 1) Auto종료 상태 설정
				if( stage == 1 ) isSpeechPartialOk = true;
				if(myDialog != null) {
					myDialog.dismiss();
					recognizer.stopListening();
					Log.d(TAG, "stringAnalyze(): Dialog dismiss");
				}
			}
		}
	};

	/**
	 * Repaints the lamp views in two steps. First each lamp is drawn on or off from lampState.
	 * Then the switch on the registered count overwrites every lamp beyond that count as inactive,
	 * hides its dot and labels it unregistered. The switch must run second or the on/off painting
	 * would hide the inactive look. For example, a lampCount of '2' becomes 2, so lamps 3 and 4
	 * are greyed out whatever their state.
	 */
	public void lampDisplay() {
		int lampCount = ctlMainActivity.lampCount-0x30;

		if(ctlMainActivity.lampState[0] == '1') {
			bt_lamp1.setBackgroundResource(R.mipmap.a07_lighton);
			textV_lamp1.setTextColor(Color.parseColor("#61a431"));
			imageV_lamp1.setImageResource(R.mipmap.a07_dot_yellow);
			textV2_lamp1.setText("켜짐");
			textV2_lamp1.setTextColor(Color.parseColor("#ffba00"));
		} else {
			bt_lamp1.setBackgroundResource(R.mipmap.a07_lightoff);
			textV_lamp1.setTextColor(Color.parseColor("#C0C0C0"));
			imageV_lamp1.setImageResource(R.mipmap.a07_dot_grey);
			textV2_lamp1.setText("꺼짐");
			textV2_lamp1.setTextColor(Color.parseColor("#C0C0C0"));
		}
		if(ctlMainActivity.lampState[1] == '1') {
			bt_lamp2.setBackgroundResource(R.mipmap.a07_lighton);
			textV_lamp2.setTextColor(Color.parseColor("#61a431"));
			imageV_lamp2.setImageResource(R.mipmap.a07_dot_yellow);
			textV2_lamp2.setText("켜짐");
			textV2_lamp2.setTextColor(Color.parseColor("#ffba00"));
		} else {
			bt_lamp2.setBackgroundResource(R.mipmap.a07_lightoff);
			textV_lamp2.setTextColor(Color.parseColor("#C0C0C0"));
			imageV_lamp2.setImageResource(R.mipmap.a07_dot_grey);
			textV2_lamp2.setText("꺼짐");
			textV2_lamp2.setTextColor(Color.parseColor("#C0C0C0"));
		}
		if(ctlMainActivity.lampState[2] == '1') {
			bt_lamp3.setBackgroundResource(R.mipmap.a07_lighton);
			textV_lamp3.setTextColor(Color.parseColor("#61a431"));
			imageV_lamp3.setImageResource(R.mipmap.a07_dot_yellow);
			textV2_lamp3.setText("켜짐");
			textV2_lamp3.setTextColor(Color.parseColor("#ffba00"));
		} else {
			bt_lamp3.setBackgroundResource(R.mipmap.a07_lightoff);
			textV_lamp3.setTextColor(Color.parseColor("#C0C0C0"));
			imageV_lamp3.setImageResource(R.mipmap.a07_dot_grey);
			textV2_lamp3.setText("꺼짐");
			textV2_lamp3.setTextColor(Color.parseColor("#C0C0C0"));
		}
		if(ctlMainActivity.lampState[3] == '1') {
			bt_lamp4.setBackgroundResource(R.mipmap.a07_lighton);
			textV_lamp4.setTextColor(Color.parseColor("#61a431"));
			imageV_lamp4.setImageResource(R.mipmap.a07_dot_yellow);
			textV2_lamp4.setText("켜짐");
			textV2_lamp4.setTextColor(Color.parseColor("#ffba00"));
		} else {
			bt_lamp4.setBackgroundResource(R.mipmap.a07_lightoff);
			textV_lamp4.setTextColor(Color.parseColor("#C0C0C0"));
			imageV_lamp4.setImageResource(R.mipmap.a07_dot_grey);
			textV2_lamp4.setText("꺼짐");
			textV2_lamp4.setTextColor(Color.parseColor("#C0C0C0"));
		}
	
		// Counts of 4, or any value outside 1 to 3, fall to default and leave all four lamps as
		// painted above.
		switch(lampCount) {
			
			case 1:
				bt_lamp2.setBackgroundResource(R.mipmap.a07_light_inactivated);
				bt_lamp3.setBackgroundResource(R.mipmap.a07_light_inactivated);
				bt_lamp4.setBackgroundResource(R.mipmap.a07_light_inactivated);
				imageV_lamp2.setVisibility(View.GONE);
				imageV_lamp3.setVisibility(View.GONE);
				imageV_lamp4.setVisibility(View.GONE);
				textV_lamp2.setTextColor(Color.parseColor("#C0C0C0"));
				textV_lamp3.setTextColor(Color.parseColor("#C0C0C0"));
				textV_lamp4.setTextColor(Color.parseColor("#C0C0C0"));
				textV2_lamp2.setTextColor(Color.parseColor("#C0C0C0"));
				textV2_lamp3.setTextColor(Color.parseColor("#C0C0C0"));
				textV2_lamp4.setTextColor(Color.parseColor("#C0C0C0"));
				textV2_lamp2.setText("(미등록)");
				textV2_lamp3.setText("(미등록)");
				textV2_lamp4.setText("(미등록)");
				break;
			case 2:
				bt_lamp3.setBackgroundResource(R.mipmap.a07_light_inactivated);
				bt_lamp4.setBackgroundResource(R.mipmap.a07_light_inactivated);
				imageV_lamp3.setVisibility(View.GONE);
				imageV_lamp4.setVisibility(View.GONE);
				textV_lamp3.setTextColor(Color.parseColor("#C0C0C0"));
				textV_lamp4.setTextColor(Color.parseColor("#C0C0C0"));
				textV2_lamp3.setTextColor(Color.parseColor("#C0C0C0"));
				textV2_lamp4.setTextColor(Color.parseColor("#C0C0C0"));
				textV2_lamp3.setText("(미등록)");
				textV2_lamp4.setText("(미등록)");
				break;
			case 3:
				bt_lamp4.setBackgroundResource(R.mipmap.a07_light_inactivated);
				imageV_lamp4.setVisibility(View.GONE);
				textV_lamp4.setTextColor(Color.parseColor("#C0C0C0"));
				textV2_lamp4.setTextColor(Color.parseColor("#C0C0C0"));
				textV2_lamp4.setText("(미등록)");
				break;
			default:
				break;
		}
	}

    /**
     * Paints the climate buttons only in the layout that has them, because they are null in the
     * other layout. Each button is green with its active image when its enable flag in
     * DeviceControlActivity is set, and grey with the disabled image otherwise.
     */
    public void etcDisplay() {
        if( DeviceControlActivity.isAddTempAircon) {
            if (!DeviceControlActivity.enableDevTemp) {
                bt_boiler.setBackgroundResource(R.mipmap.a07s_temp_x);
                bt_boiler.setTextColor(Color.parseColor("#C0C0C0"));
            } else {
                bt_boiler.setBackgroundResource(R.mipmap.a07s_temp);
                bt_boiler.setTextColor(Color.parseColor("#61a431"));
            }
            if (!DeviceControlActivity.enableDevAircon) {
                bt_aircon.setBackgroundResource(R.mipmap.a07s_cool_off);
                bt_aircon.setTextColor(Color.parseColor("#C0C0C0"));
            } else {
                bt_aircon.setBackgroundResource(R.mipmap.a07s_cool_on);
                bt_aircon.setTextColor(Color.parseColor("#61a431"));
            }
            if (!DeviceControlActivity.enableDevFan) {
                bt_fan.setBackgroundResource(R.mipmap.a07s_fan_x);
                bt_fan.setTextColor(Color.parseColor("#C0C0C0"));
            } else {
                bt_fan.setBackgroundResource(R.mipmap.a07s_fan);
                bt_fan.setTextColor(Color.parseColor("#61a431"));
            }
        }
    }
}

/*
 * Decides whether ads may be personalized before the rest of ActivityPlay initialisation runs.
 * InitConsent asks the consent SDK for the stored status. Its callback sets the two static flags
 * and then either calls main_activity.ContinueActivityPlayInit directly or, for an undecided user
 * in the EEA or an unknown location, opens the AskConsent dialog, whose dismissal makes that call
 * instead. The flags are static and shared, so other ad code can read them once initialisation
 * resumes.
 */
package eu.evrezo.acrobatgeckonewyork;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

public class EUConsent
{
	/**
	 * Set true when the SDK reports the request as in the EEA or of unknown location, and false
	 * otherwise. It is left unchanged if the update fails.
	 */
	public static boolean m_LocationEU = false;
	/**
	 * Defaults to true, so it stays true when the consent update fails before any choice is
	 * stored.
	 */
	public static boolean m_PersonalizedAds = true;
	static ConsentForm m_ConsentForm = null;
	public EUConsent()
	{

	}
	/**
	 * Returns true only if setting up the request throws. False just means the request was sent,
	 * since the status arrives later on the listener. The PERSONALIZED, NON_PERSONALIZED,
	 * outside-EEA and failure paths call ContinueActivityPlayInit at once, while UNKNOWN in the
	 * EEA hands that call to the dialog.
	 */
	public static boolean InitConsent(final ActivityPlay main_activity)
	{
		try
		{
			ConsentInformation consentInformation = ConsentInformation.getInstance(main_activity);
			String[] publisherIds = {"pub-XXXXXXXXXXXXXXXX"};
			consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() 
			{
			    @Override
			    public void onConsentInfoUpdated(ConsentStatus consentStatus) 
			    {
			        // Unknown location is treated the same as being inside the EEA.
			        if( ConsentInformation.getInstance(main_activity).isRequestLocationInEeaOrUnknown())
			        {
			        	m_LocationEU = true;
			            if(consentStatus == ConsentStatus.PERSONALIZED)
			            {
			            	m_PersonalizedAds = true;
			            	main_activity.ContinueActivityPlayInit();
			            }
			            else
			            if(consentStatus == ConsentStatus.NON_PERSONALIZED)
			            {
			            	m_PersonalizedAds = false;
			            	main_activity.ContinueActivityPlayInit();
			            }
			            else
			            if(consentStatus == ConsentStatus.UNKNOWN)
			            {
			            	// Initialisation is not continued here; AskConsent's dismiss listener
			            	// does it once the user chooses.
			            	AskConsent(main_activity);
			            }
			    	}
			        else 
			        {
			        	m_LocationEU = false;
			        	m_PersonalizedAds = true;
			        	main_activity.ContinueActivityPlayInit();
			        }

			    }

			    @Override
			    public void onFailedToUpdateConsentInfo(String errorDescription) 
			    {
			    	// Failure leaves both flags at their previous values (false and true on a
			    	// first run) and still lets initialisation go on.
			    	main_activity.ContinueActivityPlayInit();
			        // User's consent status failed to update.
			    }
			});
		}
		catch (Throwable throwable)
		{
			return true;
		}
			return false;
	}
	/**
	 * Builds a dialog that cannot be cancelled, so it closes only through the Yes or No buttons.
	 * Each of these records the choice and dismisses the dialog, and the dismissal then resumes
	 * initialisation.
	 */
	public static void AskConsent(final ActivityPlay main_activity)
	{
		try
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(main_activity, AlertDialog.THEME_HOLO_LIGHT);
			// Listeners are null here because the real ones are attached in onShow, once the
			// dialog is showing and its buttons exist.
			builder.setPositiveButton(R.string.gdpr_yes, null); 
			builder.setNegativeButton(R.string.gdpr_no, null);
			builder.setNeutralButton(R.string.gdpr_url, null);

			final AlertDialog alertDialog = builder.create();
			alertDialog.setCancelable(false);

			alertDialog.setTitle(R.string.app_name);
			alertDialog.setIcon(R.mipmap.ic_launcher);
			TextView custom =new TextView(main_activity);
			custom.setText(R.string.gdpr_text);
			custom.setGravity(Gravity.CENTER_HORIZONTAL);
			custom.setTextColor(Color.rgb(64,64,128));
			alertDialog.setView(custom);
			alertDialog.setOnShowListener
			(
					new DialogInterface.OnShowListener() 
					{
						// Attaching click listeners straight to the buttons bypasses AlertDialog's
						// automatic dismiss. This lets the policy button open the link while the
						// dialog stays up, and it means Yes and No must call dismiss themselves.
						@Override
						public void onShow(DialogInterface dialog) 
						{
							AlertDialog alert = (AlertDialog) dialog;
							Button yes_button = alert.getButton(AlertDialog.BUTTON_POSITIVE);
							yes_button.setPadding(10, 10, 10, 15);
							yes_button.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
							
							yes_button.setTextColor(Color.rgb(51,181,229));
							yes_button.setOnClickListener
							(
									new View.OnClickListener() 
									{
										public void onClick(View v) 
										{
											m_PersonalizedAds = true;
											// The choice is stored in the SDK, so a later
											// InitConsent sees PERSONALIZED and skips the dialog.
											ConsentInformation.getInstance(main_activity).setConsentStatus(ConsentStatus.PERSONALIZED);
									    	alertDialog.dismiss();
										}
									}
							);
							
							Button no_button = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
							no_button.setPadding(10, 10, 10, 15);
							no_button.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
							no_button.setTextColor(Color.LTGRAY);
							no_button.setOnClickListener
							(
									new View.OnClickListener() 
									{
										public void onClick(View v) 
										{
											m_PersonalizedAds = false;
											ConsentInformation.getInstance(main_activity).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
									    	alertDialog.dismiss();
										}
									}
							);
							Button pp_button = alert.getButton(AlertDialog.BUTTON_NEUTRAL);
							pp_button.setPadding(10, 10, 10, 15);
							pp_button.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
							pp_button.setTextColor(Color.GRAY);
							pp_button.setOnClickListener
							(
									new View.OnClickListener() 
									{
										public void onClick(View v) 
										{
											ActivityPlay.ap_OpenURL("http://www.game-studio.example/index.php/privacy-policy", false);
										}
									}
							);
							
						} 
					}
			);		
			// Yes and No both end here, which is where initialisation resumes after a choice.
			alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() 
	    	{
				@Override
				public void onDismiss(DialogInterface dialog) 
				{
					main_activity.ContinueActivityPlayInit();
				}
			});
			
			alertDialog.show();
			// The title is restyled after show because its view is created only then.
			// getIdentifier returns 0 when the platform has no such id, and in that case the block
			// is skipped.
			int textViewId = alertDialog.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);
	        if (textViewId != 0) {
	            TextView tv = alertDialog.findViewById(textViewId);
	            tv.setTextColor(Color.DKGRAY);
	            tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
	            tv.setTextSize(20);
	            tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
	        }
		}
		catch (Throwable throwable)
		{
			// If building or showing the dialog throws, initialisation continues with the current
			// flags instead of waiting for a choice.
			main_activity.ContinueActivityPlayInit();
		}
	}
}

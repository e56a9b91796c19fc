/*
 * Main menu activity shown after login. It lays out a doctor grid or an assistant grid of image
 * buttons, chosen from the static role held by Login, and swaps button images to match Login's
 * selected language. It also builds a slide-out drawer whose rows map by list position to target
 * activities. Grid buttons open their activity on top of Home, while drawer rows and a confirmed
 * logout or back press open the next activity and finish Home. On a doctor's first launch, tracked
 * by a flag in private shared preferences, a chain of translate animations steps through hint
 * overlays before showing the doctor grid, and the help popup can replay that chain.
 */
package com.lorvovel.aaravsoftware.prescription;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

public class Home extends AppCompatActivity {

	/**
	 * Views bound in onCreate from activity_home; image and image4 to image10 are the moving
	 * pointers driven by animation(), and help opens the help chooser popup.
	 */
	ImageView admin, patReg, assistantReg, addMedicine, docpad, reports,
			patReg_assistant, appointment, addMedicine_assistant,
			reports_assistant, logout, image, image1, image2, image3, image4, image5, image6, image7,
			image8, image9, image10, help;

	/**
	 * Containers switched between VISIBLE and GONE: linearDoc and linearAssistant hold the two
	 * role grids, hintPage is shown while image moves between tour steps, and the other four hint
	 * layouts are shown one at a time during the tour.
	 */
	LinearLayout hintPage, hintDP, hintAssistant, hintPatReg, hintMedicine,linearDoc,linearAssistant;

	/**
	 * Name of the private SharedPreferences file; in this class it stores just the my_first_time
	 * flag read and written in onCreate.
	 */
	final String PREFS_NAME = "Home";

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	// nav drawer title
	private CharSequence mDrawerTitle;

	// used to store app title
	private CharSequence mTitle;

	// slide menu items
	private String[] navMenuTitles;
	private TypedArray navMenuIcons;

	private ArrayList<NavDrawerItem> navDrawerItems;
	private NavDrawerListAdapter adapter;
	/**
	 * Holds whichever popup was created last; popupHelpMenu and popupTextHelp both overwrite it,
	 * and every dismiss handler closes the popup through this field rather than through a local.
	 */
	private PopupWindow popupWindow;
	TextView settings,popup;
	private MenuItem item;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		// Only Resources.NotFoundException is caught. If a lookup in this block throws it, the
		// trace is printed and every later step is skipped, including the remaining click
		// listeners and the first-launch check, so the screen stays partly wired.
		try {

			hintPage = (LinearLayout) findViewById(R.id.hintpage);
			hintDP = (LinearLayout) findViewById(R.id.hintdp);
			hintAssistant = (LinearLayout) findViewById(R.id.hintassistant);
			hintPatReg = (LinearLayout) findViewById(R.id.hintpatreg);
			hintMedicine = (LinearLayout) findViewById(R.id.hintmedicine);
			linearDoc=(LinearLayout)findViewById(R.id.lineardoctor);
			linearAssistant=(LinearLayout)findViewById(R.id.linearassistant);
			admin = (ImageView) findViewById(R.id.admin);
			patReg = (ImageView) findViewById(R.id.patreg);
			assistantReg = (ImageView) findViewById(R.id.assitantreg);
			addMedicine = (ImageView) findViewById(R.id.addmedicine);
			reports = (ImageView) findViewById(R.id.reports);
			docpad = (ImageView) findViewById(R.id.docpad);
			patReg_assistant = (ImageView) findViewById(R.id.patreg_assistant);
			appointment = (ImageView) findViewById(R.id.appointment);
			addMedicine_assistant = (ImageView) findViewById(R.id.addmedicine_assistant);
			reports_assistant = (ImageView) findViewById(R.id.reports_assistant);
			logout = (ImageView) findViewById(R.id.logout);

			image = (ImageView) findViewById(R.id.image);
			image4 = (ImageView) findViewById(R.id.image4);
			image5 = (ImageView) findViewById(R.id.image5);
			image6 = (ImageView) findViewById(R.id.image6);
			image7 = (ImageView) findViewById(R.id.image7);
			image8 = (ImageView) findViewById(R.id.image8);
			image9 = (ImageView) findViewById(R.id.image9);
			image10 = (ImageView) findViewById(R.id.image10);
			help = (ImageView) findViewById(R.id.help);

			// Slide-out drawer: titles and icons by role, in the order that selectItem expects.
			mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			mDrawerList = (ListView) findViewById(R.id.list_slidermenu);
			// Role is read once here for the drawer arrays and the first-launch check; later
			// checks read Login.role again. The comparison ignores case, so "Doctor" also selects
			// the doctor arrays, and any other value falls to the assistant set.
			final boolean doctor = Login.role.equalsIgnoreCase("doctor");
			// Titles and icons must come from arrays of matching order: row i gets title i and
			// icon i, and selectItem maps the same row index to an activity.
			navMenuTitles = getResources().getStringArray(doctor ? R.array.nav_drawer_items_doctor : R.array.nav_drawer_items_assistant);
			navMenuIcons = getResources().obtainTypedArray(doctor ? R.array.nav_drawer_icons_doctor : R.array.nav_drawer_icons_assistant);
			navDrawerItems = new ArrayList<NavDrawerItem>();
			for (int i = 0; i < navMenuTitles.length; i++) {
				// getResourceId returns the default -1 when the entry at i is not a resource
				// reference, so a bad icon entry yields an item with icon id -1 instead of an
				// exception here.
				navDrawerItems.add(new NavDrawerItem(navMenuTitles[i], navMenuIcons.getResourceId(i, -1)));
			}
			// Recycling hands the TypedArray back to the framework, so it must come after the
			// loop; no icon may be read from it after this call.
			navMenuIcons.recycle();
			adapter = new NavDrawerListAdapter(getApplicationContext(), navDrawerItems);
			mDrawerList.setAdapter(adapter);
			mDrawerList.setOnItemClickListener(new SlideMenuClickListener());

			// Assistant setup hides the doctor grid, the hint overlay and the help button. Doctors
			// get no change here, and their visibility is settled by the first-launch branch
			// below.
			if (!Login.role.equalsIgnoreCase("doctor")){
				linearDoc.setVisibility(View.GONE);
				linearAssistant.setVisibility(View.VISIBLE);
				hintPage.setVisibility(View.GONE);
				help.setVisibility(View.GONE);
			}

			// Language names are compared case-sensitively, and a value other than these five
			// keeps the drawables declared in the layout. Each branch swaps the same seven
			// buttons, while patReg_assistant, addMedicine_assistant, reports_assistant and logout
			// keep their layout images in every language.
			if (Login.selectedLanguage.equals("Hindi")) {

				reports.setImageResource(R.drawable.hi_reports_140);
				assistantReg.setImageResource(R.drawable.hi_assistant_reg140);
				addMedicine.setImageResource(R.drawable.hi_add_medicine_140);
				appointment.setImageResource(R.drawable.hi_appoinment_140);
				docpad.setImageResource(R.drawable.hi_dr_pad_140);
				patReg.setImageResource(R.drawable.hi_patient_reg);
				admin.setImageResource(R.drawable.hi_admin);
			} else if (Login.selectedLanguage.equals("Marathi")) {

				reports.setImageResource(R.drawable.mr_reports_140);
				assistantReg.setImageResource(R.drawable.mr_assistant_reg140);
				addMedicine.setImageResource(R.drawable.mr_add_medicine_140);
				appointment.setImageResource(R.drawable.mr_appoinment_140);
				docpad.setImageResource(R.drawable.mr_dr_pad_140);
				patReg.setImageResource(R.drawable.mr_patient_reg);
				admin.setImageResource(R.drawable.mr_admin);
			} else if (Login.selectedLanguage.equals("German")) {

				reports.setImageResource(R.drawable.ge_reports_140);
				assistantReg.setImageResource(R.drawable.ge_assistant_reg140);
				addMedicine.setImageResource(R.drawable.ge_add_medicine_140);
				appointment.setImageResource(R.drawable.ge_appoinment_140);
				docpad.setImageResource(R.drawable.ge_dr_pad_140);
				patReg.setImageResource(R.drawable.ge_patient_reg);
				admin.setImageResource(R.drawable.ge_admin);
			} else if (Login.selectedLanguage.equals("Spanish")) {

				reports.setImageResource(R.drawable.sp_reports_140);
				assistantReg.setImageResource(R.drawable.sp_assistant_reg140);
				addMedicine.setImageResource(R.drawable.sp_add_medicine_140);
				appointment.setImageResource(R.drawable.sp_appoinment_140);
				docpad.setImageResource(R.drawable.sp_dr_pad_140);
				patReg.setImageResource(R.drawable.sp_patient_reg);
				admin.setImageResource(R.drawable.sp_admin);
			} else if (Login.selectedLanguage.equals("French")) {

				reports.setImageResource(R.drawable.fr_reports_140);
				assistantReg.setImageResource(R.drawable.fr_assistant_reg140);
				addMedicine.setImageResource(R.drawable.fr_add_medicine_140);
				appointment.setImageResource(R.drawable.fr_appoinment_140);
				docpad.setImageResource(R.drawable.fr_dr_pad_140);
				patReg.setImageResource(R.drawable.fr_patient_reg);
				admin.setImageResource(R.drawable.fr_admin);
			}
			/*
			* Admin screen
			* */
			admin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Home is not finished here, so it stays beneath the new activity on the back
					// stack, unlike the drawer selections in selectItem.
					Intent intent = new Intent(Home.this, Admin.class);
					startActivity(intent);
				}
			});
			/*
			* Patient registration
			* */
			patReg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Home.this, Patient.class);
					startActivity(intent);
				}
			});


			/*
			* Assistant registration details
			* */
			assistantReg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Home.this,
							Assistent_Registration.class);
					startActivity(intent);
				}
			});

			/*Add medicines*/
			addMedicine.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Home.this, Medicine.class);
					startActivity(intent);
				}
			});

			/*
			* Prescription Reports
			* */
			reports.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// startActivity throws ActivityNotFoundException when the target is not
					// registered; this handler prints the trace and Home stays on screen.
					try {
						Intent intent = new Intent(Home.this,
								Reports.class);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			/*Prescription Pad*/
			docpad.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Intent intent = new Intent(Home.this,
								DoctorPad.class);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			/*
			* Assistant Patient Registration
			* */
			patReg_assistant.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Intent intent = new Intent(Home.this,
								Pat_Registeration.class);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			/*
			* Appointment Details
			* */
			appointment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Intent intent = new Intent(Home.this,
								Appointment.class);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			/*Assistant AddMedicine*/
			addMedicine_assistant.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Intent intent = new Intent(Home.this, AddMedicine.class);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			/*Assistant reports*/
			reports_assistant.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Opens the same Reports activity as the reports button, so both buttons
						// lead to one screen.
						Intent intent = new Intent(Home.this,
								Reports.class);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			/*For logout*/
			logout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// The dialog is built fresh on each tap, and setCancelable(true) lets back
						// or an outside tap close it without leaving Home.
						final AlertDialog.Builder builder = new AlertDialog.Builder(
								Home.this);
						builder.setMessage(getResources().getString(R.string.Are_You_Sure));
						builder.setCancelable(true);
						builder.setPositiveButton(
								getResources().getString(R.string.Yes),
								new DialogInterface.OnClickListener() {
									@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
									public void onClick(final DialogInterface dialog, final int id) {
										// Same flow as back press: Login is started and Home is
										// finished, so back on Login cannot return to it.
										final Intent intent = new Intent(Home.this,
												Login.class);
										startActivity(intent);
										finish();
										dialog.cancel();
									}
								});
						builder.setNegativeButton(
								getResources().getString(R.string.No),
								new DialogInterface.OnClickListener() {
									public void onClick(final DialogInterface dialog, final int id) {
										// No only closes the dialog; Home and its views are left
										// as they were.
										dialog.cancel();
									}
								});
						final AlertDialog alert11 = builder.create();
						alert11.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			help.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Help is hidden on every assistant path in onCreate, so the replayable tour
					// offered by popupHelpMenu is reachable only in a doctor session, which
					// matches the tour's last step showing linearDoc.
					popupHelpMenu();
				}
			});

			// Local preferences handle that shadows the settings TextView field of the same name;
			// MODE_PRIVATE limits the file to this app.
			final SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			// A missing key reads as true, so a doctor's first launch after a fresh install or
			// cleared data plays the tour. The flag is written right after the tour starts, so
			// leaving mid-tour does not replay it on the next launch.
			if (settings.getBoolean("my_first_time", true) && doctor) {
				// first launch: play the hint animation once
				Log.d("Comments", "First time");
				// While the tour runs, visibility stays as the layout declares it, since the
				// doctor path skipped the assistant setup above; the chain's last step shows
				// linearDoc.
				animation();
				// animation() only schedules the first move and returns at once, so this write
				// happens when the tour starts, not when it ends; commit writes to storage before
				// returning.
				settings.edit().putBoolean("my_first_time", false).commit();
			} else {
				// Later doctor launches and every assistant launch settle the grids at once.
				// Assistants see linearAssistant with help hidden, and doctors see linearDoc with
				// the hint overlay hidden.
				if (!Login.role.equalsIgnoreCase("doctor")){
					linearDoc.setVisibility(View.GONE);
					linearAssistant.setVisibility(View.VISIBLE);
					hintPage.setVisibility(View.GONE);
					help.setVisibility(View.GONE);
				}else {
					linearDoc.setVisibility(View.VISIBLE);
					linearAssistant.setVisibility(View.GONE);
					hintPage.setVisibility(View.GONE);
				}
			}


			/*
			* Hint page
			* */
			hintPage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Tapping the overlay applies the same final layout as the branch above,
					// letting the user leave the hint screen without waiting for the tour.
					if (!Login.role.equalsIgnoreCase("doctor")){
						linearDoc.setVisibility(View.GONE);
						linearAssistant.setVisibility(View.VISIBLE);
						hintPage.setVisibility(View.GONE);
						help.setVisibility(View.GONE);
					}else {
						linearDoc.setVisibility(View.VISIBLE);
						linearAssistant.setVisibility(View.GONE);
						hintPage.setVisibility(View.GONE);
					}
				}
			});

		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}
	/*------Help dialog popup-----*/
	private void popupHelpMenu() {
		// Shows a centered chooser offering text help, a replay of the tour, or exit. The
		// constructor's true focusable flag and setFocusable(true) both let the popup take input
		// focus.
		try {
			final LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			// Inflated with a null parent, so the XML root's layout params are not applied; the
			// popup's MATCH_PARENT width and WRAP_CONTENT height set its size.
			final View popupView = layoutInflater.inflate(R.layout.popup_help_menu, null);
			popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT,
					true);

			popupWindow.setTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.showAtLocation(popupView, Gravity.CENTER,
					0, 0);
			final Button text = (Button) popupView.findViewById(R.id.text);
			final Button video = (Button) popupView.findViewById(R.id.video);
			final ImageView exit = (ImageView) popupView.findViewById(R.id.exit);

			text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The chooser is dismissed before popupTextHelp replaces the shared
					// popupWindow field; in the other order, this popup would no longer be
					// reachable through the field to close it.
					popupWindow.dismiss();
					popupTextHelp();
				}
			});
			video.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Replay shows the hint overlay and hides both grids before the chain starts,
					// as on a doctor's first launch. The chain ends by making linearDoc visible,
					// while linearAssistant stays hidden.
					hintPage.setVisibility(View.VISIBLE);
					linearDoc.setVisibility(View.GONE);
					linearAssistant.setVisibility(View.GONE);
					popupWindow.dismiss();
					animation();
				}
			});
			exit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the HomepageText string in a centered popup with only an exit control; it reuses
	 * popupWindow, so it must open after the chooser has been dismissed.
	 */
	private void popupTextHelp() {
		try {
			final LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			final View popupView = layoutInflater.inflate(R.layout.popup_text_help, null);
			popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT,
					true);

			popupWindow.setTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.showAtLocation(popupView, Gravity.CENTER,
					0, 0);
			final ImageView exit = (ImageView) popupView.findViewById(R.id.exit);
			final TextView text = (TextView) popupView.findViewById(R.id.text);
			text.setText(getResources().getString(R.string.HomepageText));
			exit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Runs the tour as a chain in which each step's onAnimationEnd starts the next. There are four
	 * 3000 ms moves of image and four bounce phases of 4000 ms each (1000 ms times 4 runs), about
	 * 28 s in total. Offsets are pixel deltas from each view's laid-out position, and without
	 * fill-after every view snaps back when its animation ends, so each move starts from the same
	 * origin.
	 */
	private void animation() {

		// First move takes image 250 px left and 160 px down; with repeat count 0 it runs once, so
		// the REVERSE mode set below has no effect here.
		TranslateAnimation bounce = new TranslateAnimation(0, -250, 0, 160);//for page
		bounce.setDuration(3000);
		bounce.setRepeatCount(0);
		bounce.setRepeatMode(Animation.REVERSE);

		image.startAnimation(bounce);
		// Adding the listener after startAnimation still works, because the end callback fires
		// only once the animation finishes on a later frame.
		bounce.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				//for assistant registration and add medicine
				hintPage.setVisibility(View.GONE);
				hintAssistant.setVisibility(View.VISIBLE);
				// Repeat count 3 with REVERSE gives four 1000 ms runs, down 100 px, up, down, up,
				// so the pointer ends where it began after 4 s.
				TranslateAnimation bounce = new TranslateAnimation(0, 0, 0, 100);
				bounce.setDuration(1000);
				bounce.setRepeatCount(3);
				bounce.setRepeatMode(Animation.REVERSE);

				image4.startAnimation(bounce);

				TranslateAnimation bounce1 = new TranslateAnimation(0, 0, 0, 100);
				bounce1.setDuration(1000);
				bounce1.setRepeatCount(3);
				bounce1.setRepeatMode(Animation.REVERSE);

				image5.startAnimation(bounce1);

				// Only bounce1 has a listener; image4 and image5 start together with equal timing,
				// so its end marks the end of both.
				bounce1.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						hintAssistant.setVisibility(View.GONE);
						hintPage.setVisibility(View.VISIBLE);

						// Second move takes image 250 px left and 160 px up, again from its
						// original spot, since the first move did not persist.
						TranslateAnimation bounce = new TranslateAnimation(0, -250, 0, -160);//for page
						bounce.setDuration(3000);
						bounce.setRepeatCount(0);
						bounce.setRepeatMode(Animation.REVERSE);

						image.startAnimation(bounce);
						bounce.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								//for patient registration and assistant patient registration
								hintPage.setVisibility(View.GONE);
								hintPatReg.setVisibility(View.VISIBLE);

								TranslateAnimation bounce = new TranslateAnimation(0, 0, 0, 100);
								bounce.setDuration(1000);
								bounce.setRepeatCount(3);
								bounce.setRepeatMode(Animation.REVERSE);

								image6.startAnimation(bounce);

								TranslateAnimation bounce1 = new TranslateAnimation(0, 0, 0, 100);
								bounce1.setDuration(1000);
								bounce1.setRepeatCount(3);
								bounce1.setRepeatMode(Animation.REVERSE);

								image7.startAnimation(bounce1);
								bounce1.setAnimationListener(new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(Animation animation) {

									}

									@Override
									public void onAnimationEnd(Animation animation) {
										hintPatReg.setVisibility(View.GONE);
										hintPage.setVisibility(View.VISIBLE);

										// Third move takes image 270 px right and 160 px up.
										TranslateAnimation bounce = new TranslateAnimation(0, 270, 0, -160);//for page
										bounce.setDuration(3000);
										bounce.setRepeatCount(0);
										bounce.setRepeatMode(Animation.REVERSE);

										image.startAnimation(bounce);
										bounce.setAnimationListener(new Animation.AnimationListener() {
											@Override
											public void onAnimationStart(Animation animation) {

											}

											@Override
											public void onAnimationEnd(Animation animation) {
												//for add medicine and reports

												hintPage.setVisibility(View.GONE);
												hintMedicine.setVisibility(View.VISIBLE);

												TranslateAnimation bounce = new TranslateAnimation(0, 0, 0, 100);
												bounce.setDuration(1000);
												bounce.setRepeatCount(3);
												bounce.setRepeatMode(Animation.REVERSE);

												image8.startAnimation(bounce);

												TranslateAnimation bounce1 = new TranslateAnimation(0, 0, 0, 100);
												bounce1.setDuration(1000);
												bounce1.setRepeatCount(3);
												bounce1.setRepeatMode(Animation.REVERSE);

												image9.startAnimation(bounce1);
												bounce1.setAnimationListener(new Animation.AnimationListener() {
													@Override
													public void onAnimationStart(Animation animation) {

													}

													@Override
													public void onAnimationEnd(Animation animation) {
														hintMedicine.setVisibility(View.GONE);
														hintPage.setVisibility(View.VISIBLE);

														// Fourth move takes image 330 px straight down.
														TranslateAnimation bounce = new TranslateAnimation(0, 0, 0, 330);//for page
														bounce.setDuration(3000);
														bounce.setRepeatCount(0);
														bounce.setRepeatMode(Animation.REVERSE);

														image.startAnimation(bounce);
														bounce.setAnimationListener(new Animation.AnimationListener() {
															@Override
															public void onAnimationStart(Animation animation) {

															}

															@Override
															public void onAnimationEnd(Animation animation) {
																//for doctor pad
																hintPage.setVisibility(View.GONE);
																hintDP.setVisibility(View.VISIBLE);
																// The last bounce runs on the single view image10,
																// so its own listener ends the tour.
																TranslateAnimation bounce1 = new TranslateAnimation(0, 0, 0, 100);
																bounce1.setDuration(1000);
																bounce1.setRepeatCount(3);
																bounce1.setRepeatMode(Animation.REVERSE);

																image10.startAnimation(bounce1);
																bounce1.setAnimationListener(new Animation.AnimationListener() {
																	@Override
																	public void onAnimationStart(Animation animation) {

																	}

																	@Override
																	public void onAnimationRepeat(Animation animation) {

																	}

																	// The tour, played for doctors only, ends by showing the doctor grid.
																	// Every earlier step only toggles hint overlays.
																	@Override
																	public void onAnimationEnd(Animation animation) {
																		hintDP.setVisibility(View.GONE);
																		linearDoc.setVisibility(View.VISIBLE);
																	}
																});
															}

															@Override
															public void onAnimationRepeat(Animation animation) {

															}
														});
													}

													@Override
													public void onAnimationRepeat(Animation animation) {

													}
												});
											}

											@Override
											public void onAnimationRepeat(Animation animation) {

											}
										});

									}

									@Override
									public void onAnimationRepeat(Animation animation) {

									}
								});
							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}
						});
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		mDrawerLayout.isDrawerOpen(mDrawerList);

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Slide menu item click listener
	 * */
	private class SlideMenuClickListener implements
			ListView.OnItemClickListener {
		/**
		 * Passes the raw list position through; selectItem closes the drawer itself for the rows
		 * it handles.
		 */
		@Override
		public void onItemClick(final AdapterView<?> parent, final View view,
								final int position, final long id) {
			// open the screen for the selected nav drawer item
			selectItem(position);
		}
	}

	/**
	 * Opens the screen for the selected nav drawer list item
	 * */
	public void selectItem(final int position) {
		// Positions follow the order of the role's drawer arrays: the doctor list handles 0 to 12
		// and the assistant list 0 to 4, and any other position does nothing and leaves the drawer
		// open. Each handled row closes the drawer, starts its target and finishes Home, so Home
		// leaves the back stack.
		try {
			// Role is checked at tap time and must agree with the onCreate check that chose the
			// drawer arrays, or rows would open the wrong screens.
			if (Login.role.equalsIgnoreCase("doctor")) {
				switch (position) {

					case 0:
						mDrawerLayout.closeDrawer(mDrawerList);
						final Intent intent1 = new Intent(Home.this,
								Pat_Registeration.class);
						startActivity(intent1);
						finish();
						break;
					case 1:
						mDrawerLayout.closeDrawer(mDrawerList);
						final Intent intent8 = new Intent(Home.this,
								AddMedicine.class);
						startActivity(intent8);
						finish();
						break;
					case 2:
						mDrawerLayout.closeDrawer(mDrawerList);
						final Intent intent2 = new Intent(Home.this,
								DoctorPad.class);
						startActivity(intent2);
						finish();
						break;
					case 3:
						mDrawerLayout.closeDrawer(mDrawerList);
						final Intent intent = new Intent(Home.this,
								Patience_Details.class);
						startActivity(intent);
						finish();
						break;
					case 4:
						mDrawerLayout.closeDrawer(mDrawerList);
						final Intent intent3 = new Intent(Home.this,
								ViewMedicine.class);
						startActivity(intent3);
						finish();
						break;

					case 5:
						mDrawerLayout.closeDrawer(mDrawerList);
						final Intent intent7 = new Intent(Home.this,
								Appointment.class);
						startActivity(intent7);
						finish();
						break;
					case 6:
						mDrawerLayout.closeDrawer(mDrawerList);
						final Intent intent4 = new Intent(Home.this,
								Admin.class);
						startActivity(intent4);
						finish();
						break;
					case 7:
						mDrawerLayout.closeDrawer(mDrawerList);
						final Intent intent5 = new Intent(Home.this,
								User_Registeration.class);
						startActivity(intent5);
						finish();
						break;
					case 8:
						mDrawerLayout.closeDrawer(mDrawerList);
						final Intent intent6 = new Intent(Home.this,
								AssistantList.class);
						startActivity(intent6);
						finish();

						break;

					case 9:
						mDrawerLayout.closeDrawer(mDrawerList);
						final Intent intent12 = new Intent(Home.this,
								MonthlyIncome.class);
						startActivity(intent12);
						finish();
						break;
					case 10:
						mDrawerLayout.closeDrawer(mDrawerList);
						final Intent intent13 = new Intent(Home.this,
								MedicineBarChart.class);
						startActivity(intent13);
						finish();
						break;
					case 11:
						mDrawerLayout.closeDrawer(mDrawerList);
						final Intent intent9 = new Intent(Home.this,
								MonthlyIncomePieChart.class);
						startActivity(intent9);
						finish();
						break;
					case 12:
						mDrawerLayout.closeDrawer(mDrawerList);
						final Intent intent111 = new Intent(Home.this,
								MedicinePieChart.class);
						startActivity(intent111);
						finish();
						break;

					default:
						break;
				}
			} else {
				// Assistant rows reuse doctor targets in a shorter list: rows 0 and 1 match the
				// doctor's, while rows 2, 3 and 4 open what doctor rows 3, 4 and 5 open. For
				// example, row 2 opens Patience_Details here but DoctorPad for a doctor.
				switch (position) {

					case 0:
						mDrawerLayout.closeDrawer(mDrawerList);
						final Intent intent1 = new Intent(Home.this,
								Pat_Registeration.class);
						startActivity(intent1);
						finish();
						break;
					case 1:
						mDrawerLayout.closeDrawer(mDrawerList);
						final Intent intent8 = new Intent(Home.this,
								AddMedicine.class);
						startActivity(intent8);
						finish();
						break;
					case 2:
						mDrawerLayout.closeDrawer(mDrawerList);
						final Intent intent = new Intent(Home.this,
								Patience_Details.class);
						startActivity(intent);
						finish();
						break;
					case 3:
						mDrawerLayout.closeDrawer(mDrawerList);
						final Intent intent3 = new Intent(Home.this,
								ViewMedicine.class);
						startActivity(intent3);
						finish();
						break;
					case 4:
						mDrawerLayout.closeDrawer(mDrawerList);
						final Intent intent7 = new Intent(Home.this,
								Appointment.class);
						startActivity(intent7);
						finish();
						break;
					default:
						break;
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is never called, so back only opens this dialog, and Home leaves
		// only through Yes, which opens Login.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.Are_You_Sure));
		builder.setCancelable(true);
		builder.setPositiveButton(
				getResources().getString(R.string.Yes),
				new DialogInterface.OnClickListener() {
					@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
					public void onClick(final DialogInterface dialog, final int id) {
						// Home is finished, so it does not stay on the back stack under Login.
						final Intent intent = new Intent(Home.this,
								Login.class);
						startActivity(intent);
						finish();
						dialog.cancel();
					}
				});
		builder.setNegativeButton(
				getResources().getString(R.string.No),
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						dialog.cancel();
					}
				});
		final AlertDialog alert11 = builder.create();
		alert11.show();
	}

	/**
	 * Calls selectItem and then closes the drawer, so the drawer also closes for positions that
	 * selectItem does not handle.
	 */
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			selectItem(position);
			mDrawerLayout.closeDrawer(mDrawerList);
		}
	}

}

/*
 * Shows and edits the app's general browser settings, read from and saved to the shared
 * AppSettings instance. refreshSummaries loads that instance and writes a summary text under each
 * row, and onCreate must call it before the checkbox setup methods, which read the settings field
 * it assigns. Row clicks come in through onSettingsItemClick by view id, which either opens
 * another settings Activity or a dialog. Most dialog callbacks save the chosen value and call
 * refreshSummaries again, so stored value and summary stay in step. Two checkboxes (flash, ad
 * block) save through their own change listeners rather than through dialogs.
 */
package mark.via.ui.setting;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.File;

import mark.via.d.AppSettings;
import mark.via.gq.R;
import mark.via.ui.widget.DialogBuilder;
import mark.via.ui.widget.InputDialog;
import mark.via.ui.widget.ListDialog;
import mark.via.ui.widget.RadioDialog;
import mark.via.util.AppUtils;
import mark.via.util.BitmapUtils;
import mark.via.util.FileUtils;
import mark.via.util.ViewUtils;

public class GeneralSettings extends Activity {
	/**
	 * Set on every refreshSummaries call and shared by all dialog callbacks; stays null until
	 * onCreate's first refreshSummaries.
	 */
	private AppSettings settings;
	/**
	 * Both context and activity point to this Activity; they are assigned in onCreate before
	 * anything reads them.
	 */
	private Context context;
	/**
	 * Assigned only below KitKat in initFlashSetting; on newer systems its row is hidden, so its
	 * click case is never reached.
	 */
	private CheckBox flashCheckBox;
	private CheckBox adblockCheckBox;
	private Activity activity;
	private String homepage;
	private TextView homepageText;
	private TextView searchEngineText;
	/**
	 * Which homepage radio item is preselected (0 to 3), recomputed from the stored homepage in
	 * each refreshSummaries.
	 */
	private int homepageIndex = 0;
	private TextView downloadPathText;
	private TextView userAgentText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.applyTheme(this);
		setContentView(R.layout.u);
		context = this;
		activity = this;
		// Must come before the two init calls, which read the settings field this call assigns.
		refreshSummaries();
		initFlashSetting();	
		initAdblockSetting();
		ViewUtils.prepareView(findViewById(R.id.bk), this);
		// Tip 1 runs once: the account row is shaken, then the flag is saved so later launches
		// skip it.
		if (!settings.isTipShown(1)) {
			ViewUtils.shakeView(findViewById(R.id.dh));
			settings.setTipShown(1, true);
		}
	}

	private void refreshSummaries() {
		settings = AppSettings.getInstance(context);
		searchEngineText = (TextView) findViewById(R.id.e2);
		TextView renderText = (TextView) findViewById(R.id.e5);
		TextView operationBarText = (TextView) findViewById(R.id.dl);
		userAgentText = (TextView) findViewById(R.id.dq);
		TextView orientationText = (TextView) findViewById(R.id.dt);
		homepageText = (TextView) findViewById(R.id.dz);
		downloadPathText = (TextView) findViewById(R.id.dw);
		TextView appLayoutText = (TextView) findViewById(R.id.hi);
		// Each switch here maps a stored number to a label; a value outside its cases leaves the
		// text as the layout or an earlier refresh left it.
		switch (settings.getOperationBarMode()) {
			case 0:
				operationBarText.setText(getString(R.string.cw));
				break;
			case 1:
				operationBarText.setText(getString(R.string.cx));
				break;
			case 2:
				operationBarText.setText(getString(R.string.cy));
				break;
		}
		// The stored index is used straight as an array position, so it must lie within the
		// array's length or this line throws.
		searchEngineText.setText(getResources().getStringArray(R.array.a)[settings.getSearchEngineIndex()]);
		// The render row is hidden below Honeycomb; its summary is still filled in below.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			findViewById(R.id.e3).setVisibility(View.GONE);
		}
		switch (settings.getRenderMode()) {
			case 0:
				renderText.setText(context.getString(R.string.eg));
				break;
			case 1:
				renderText.setText(context.getString(R.string.ee));
				break;
			case 2:
				renderText.setText(context.getString(R.string.ed));
				break;
			case 3:
				renderText.setText(context.getString(R.string.ef));
				break;
		}
		// From KitKat on, flash mode is forced back to 0 on every refresh, matching the hidden
		// flash row.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			settings.setFlashMode(0);
		}
		int userAgentMode = settings.getUserAgentIndex();
		int orientation = settings.getScreenOrientation();
		homepage = settings.getHomepage();
		downloadPathText.setText(AppUtils.getDownloadFolderPath(context, false));
		// Checks run in this order with contains, not equals, so an address that merely includes
		// "about:home" counts as home. "about:links" is shown with the same label and index as
		// home. Any other address, for example a normal web address, is shown as is with index 3.
		if (homepage.contains("about:home")) {
			homepageText.setText(getResources().getString(R.string.t));
			homepageIndex = 0;
		} else if (homepage.contains("about:blank")) {
			homepageText.setText(getResources().getString(R.string.h));
			homepageIndex = 1;
		} else if (homepage.contains("about:bookmarks")) {
			homepageText.setText(getResources().getString(R.string.i));
			homepageIndex = 2;
		} else if (homepage.contains("about:links")) {
			homepageText.setText(getResources().getString(R.string.t));
			homepageIndex = 0;
		} else {
			homepageText.setText(homepage);
			homepageIndex = 3;
		}
		// User agent modes run 1 to 6, with 6 being the custom entry saved by
		// showCustomUserAgentDialog.
		switch (userAgentMode) {
			case 1:
				userAgentText.setText(getResources().getString(R.string.al));
				break;
			case 2:
				userAgentText.setText(getResources().getString(R.string.aj));
				break;
			case 3:
				userAgentText.setText(getResources().getString(R.string.am));
				break;
			case 4:
				userAgentText.setText(getResources().getString(R.string.an));
				break;
			case 5:
				userAgentText.setText(getResources().getString(R.string.ao));
				break;
			case 6:
				userAgentText.setText(getResources().getString(R.string.ak));
				break;
		}
		// Orientation values run 1 to 4, one above the radio item positions used in
		// showOrientationDialog.
		switch (orientation) {
			case 1:
				orientationText.setText(getResources().getString(R.string.fc));
				break;
			case 2:
				orientationText.setText(getResources().getString(R.string.f_));
				break;
			case 3:
				orientationText.setText(getResources().getString(R.string.fb));
				break;
			case 4:
				orientationText.setText(getResources().getString(R.string.fa));
				break;
		}
		switch (settings.getAppLayout()) {
			case 0:
				appLayoutText.setText(getResources().getString(R.string.hh));
				break;
			case 1:
				appLayoutText.setText(getResources().getString(R.string.hj));
				break;
			case 2:
				appLayoutText.setText(getResources().getString(R.string.hk));
				break;
			case 3:
				appLayoutText.setText(getResources().getString(R.string.ic));
				break;
		}
	}

	/**
	 * The radio item position is stored as the mode unchanged, so array e's order must match the
	 * cases in refreshSummaries.
	 */
	private void showOperationBarDialog() {
		RadioDialog radioDialog = new RadioDialog(this);
		radioDialog.create()
				.setTitle(getResources().getString(R.string.cv))
				.setCancelable(true)
				.setItemsFromResource(R.array.e, settings.getOperationBarMode(),
						new RadioGroup.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(RadioGroup group, int checkedId) {
								settings.setOperationBarMode(checkedId);
								refreshSummaries();
							}
						})
				.show();
	}

	private void showSearchEngineDialog() {
		RadioDialog radioDialog = new RadioDialog(this);
		radioDialog.create()
				.setTitle(getResources().getString(R.string.h2))
				.setCancelable(true)
				.setItemsFromResource(R.array.a, settings.getSearchEngineIndex(),
						new RadioGroup.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(RadioGroup group, int checkedId) {
								// Item 0 is the custom engine: the index is not saved here but
								// only when the input dialog is confirmed.
								if (checkedId == 0) {
									showCustomSearchEngineDialog();
								} else {
									settings.setSearchEngineIndex(checkedId);
									refreshSummaries();
								}
							}
						})
				.show();
	}

	private void showRenderDialog() {
		RadioDialog radioDialog = new RadioDialog(this);
		radioDialog.create()
				.setTitle(getResources().getString(R.string.fl))
				.setCancelable(true)
				.setItemsFromResource(R.array.l, settings.getRenderMode(),
						new RadioGroup.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(RadioGroup group, int checkedId) {
								settings.setRenderMode(checkedId);
								refreshSummaries();
							}
						}).show();
	}

	/**
	 * On confirm the index is set to 0 and the typed address is passed through
	 * BitmapUtils.normalizeUrl before being saved. The summary gets the fixed custom label instead
	 * of the address.
	 */
	private void showCustomSearchEngineDialog() {
		InputDialog inputDialog = new InputDialog(this);
		inputDialog.create()
				.setTitle(getResources().getString(R.string.bi))
				.setCanceledOnTouchOutside(true)
				.setFirstInput("", settings.getCustomSearchEngine())
				.setPositiveButton(getResources().getString(R.string.a2), new InputDialog.ConfirmListener() {
					@Override
					public void onConfirm(String firstInput, String secondInput, String thirdInput) {
						settings.setSearchEngineIndex(0);
						searchEngineText.setText(getResources().getString(R.string.bi));
						firstInput = BitmapUtils.normalizeUrl(firstInput);
						settings.setCustomSearchEngine(firstInput);
						searchEngineText.setText(getResources().getString(R.string.bi));
					}
				})
				.show();
	}

	/**
	 * The three buttons save flash modes 1, 2 and 0; none of them updates the checkbox, whose
	 * state was already set by the click that opened this dialog.
	 */
	private void showFlashDialog() {
		DialogBuilder dialogBuilder = new DialogBuilder(activity);
		dialogBuilder.create()
				.setTitle(context.getResources().getString(R.string.h0))
				.setMessage(getResources().getString(R.string.ct))
				.setCancelable(true)
				.setPositiveButton(
						getResources().getString(R.string.x),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								settings.setFlashMode(1);
							}
						})
				.setNegativeButton(getResources().getString(R.string.f),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								settings.setFlashMode(2);
							}
						})
				.setNeutralButton(
						getResources().getString(R.string.a1),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								settings.setFlashMode(0);
							}
						}).show();
	}

	private void showAppLayoutDialog() {
		RadioDialog radioDialog = new RadioDialog(this);
		radioDialog.create()
				.setTitle(getResources().getString(R.string.hi))
				.setCancelable(true)
				.setItemsFromResource(R.array.p, settings.getAppLayout(), new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						settings.setAppLayout(checkedId);
						refreshSummaries();
					}
				})
				.show();
	}

	/**
	 * The stored index is 1-based and the radio items are 0-based. For example, stored 3
	 * preselects item 2, and picking item 1 saves 2. Item 5 opens the custom dialog, which saves
	 * 6.
	 */
	private void showUserAgentDialog() {
		RadioDialog radioDialog = new RadioDialog(this);
		radioDialog.create()
				.setTitle(getResources().getString(R.string.h5))
				.setCancelable(true)
				.setItemsFromResource(R.array.r, settings.getUserAgentIndex() - 1, new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == 5) {
							showCustomUserAgentDialog();
						} else {
							settings.setUserAgentIndex(checkedId + 1);
							refreshSummaries();
						}
					}
				})
				.show();
	}

	/**
	 * The input starts from the saved agent, or from the built-in desktop string when none is
	 * saved. Confirming saves index 6 first, then the text.
	 */
	private void showCustomUserAgentDialog() {
		InputDialog inputDialog = new InputDialog(activity);
		inputDialog.create()
				.setTitle(getResources().getString(R.string.h5))
				.setCanceledOnTouchOutside(true)
				.setFirstInput("", settings.getUserAgentOrDefault("Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/47.0.2526.73 Safari/537.36"))
				.setPositiveButton(getResources().getString(R.string.a2), new InputDialog.ConfirmListener() {
					@Override
					public void onConfirm(String firstInput, String secondInput, String thirdInput) {
						settings.setUserAgentIndex(6);
						userAgentText.setText(getResources().getString(R.string.ak));
						settings.setUserAgent(firstInput);
						userAgentText.setText(getResources().getString(R.string.ak));
					}
				})
				.show();
	}
	
	/**
	 * Uses the same offset of one as the user agent dialog: items 0 to 3 save orientations 1 to 4.
	 */
	private void showOrientationDialog() {
		RadioDialog radioDialog = new RadioDialog(this);
		radioDialog.create()
				.setTitle(getResources().getString(R.string.f9))
				.setCancelable(true)
				.setItemsFromResource(R.array.m, settings.getScreenOrientation() - 1, new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						settings.setScreenOrientation(checkedId + 1);
						refreshSummaries();
					}
				})
				.show();
	}

	/**
	 * The typed address is trimmed and normalized before saving; refreshSummaries then recomputes
	 * homepageIndex from it.
	 */
	private void showCustomHomepageDialog() {
		homepage = settings.getHomepage();
		InputDialog inputDialog = new InputDialog(activity);
		inputDialog.create()
				.setTitle(getResources().getString(R.string.gw))
				.setCanceledOnTouchOutside(true)
				.setFirstInput("", "http://www.homepage.example")
				.setPositiveButton(getResources().getString(R.string.a2), new InputDialog.ConfirmListener() {
					@Override
					public void onConfirm(String firstInput, String secondInput, String thirdInput) {
						firstInput = firstInput.trim();
						firstInput = BitmapUtils.normalizeUrl(firstInput);
						settings.setHomepage(firstInput);
						homepageText.setText(firstInput);
						refreshSummaries();
					}
				})
				.show();
	}

	/**
	 * The title shows the external storage root, and the entry is saved as a folder name under it.
	 */
	private void showDownloadPathDialog() {
		String path = settings.getDownloadPath();
		InputDialog inputDialog = new InputDialog(this);
		inputDialog.create()
				.setTitle(Environment.getExternalStorageDirectory().getPath() + "/")
				.setCanceledOnTouchOutside(true)
				.setFirstInput("", path)
				.setPositiveButton(getResources().getString(R.string.a2), new InputDialog.ConfirmListener() {
					@Override
					public void onConfirm(String firstInput, String secondInput, String thirdInput) {
						// Slashes are removed before trimming, so " my/dl " becomes "mydl". An
						// entry that is empty after this, such as "/", is ignored and the old path
						// kept.
						firstInput = firstInput.replace("/", "").trim();
						if (!"".equals(firstInput)) {
							settings.setDownloadPath(firstInput);
							downloadPathText.setText(AppUtils.getDownloadFolderPath(context, false));
						}
					}
				})
				.show();
	}

	private void showHomepageDialog() {
		RadioDialog radioDialog = new RadioDialog(this);
		radioDialog.create()
				.setTitle(getResources().getString(R.string.dd))
				.setCancelable(true)
				.setItemsFromResource(R.array.f, homepageIndex, new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Items 0 to 2 save fixed addresses. Item 3 only opens the input dialog,
						// which saves the address when confirmed.
						switch (checkedId) {
							case 0:
								settings.setHomepage("about:home");
								break;
							case 1:
								settings.setHomepage("about:blank");
								break;
							case 2:
								settings.setHomepage("about:bookmarks");
								break;
							case 3:
								showCustomHomepageDialog();
								break;
						}
						// Runs for every item, including 3, where it fires as the input dialog
						// opens, before any address is saved.
						settings.notifyChanged(new int[]{1});
						refreshSummaries();
					}
				}).show();
	}

	/**
	 * Asks the package manager which activity would open a plain web address, and branches on the
	 * package that owns it.
	 */
	private void setDefaultBrowser() {
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.homepage.example"));
		PackageManager packageManager = context.getPackageManager();
		// No flags are passed, so the result is the default handler or, if none is set, the system
		// chooser.
		ResolveInfo resolveInfo = packageManager.resolveActivity(intent, 0);
		String currentDefaultBrowserPackageName = resolveInfo.activityInfo.packageName;
		// "android" means no default is set and the system chooser would be shown
		if (currentDefaultBrowserPackageName.equalsIgnoreCase("android")) {
			AppUtils.showConfirmDialog(context,
			                           context.getString(R.string.g2),
			                           context.getResources().getString(R.string.g1),
			                           new View.OnClickListener() {
				                           @Override
				                           public void onClick(View v) {
					                           startActivity(intent);
				                           }
			                           });
		} else if (currentDefaultBrowserPackageName.equalsIgnoreCase(AppUtils.getPackageName(context))) {
			AppUtils.showDialog(context, context.getString(R.string.ap));
		} else {
			// Another browser is the default: the confirm dialog opens that package's app details
			// screen, where its defaults can be cleared.
			final Intent settingsIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
			                                         Uri.parse("package:" + currentDefaultBrowserPackageName));
			AppUtils.showConfirmDialog(context,
			                           context.getString(R.string.g2),
			                           context.getResources().getString(R.string.h7),
			                           new View.OnClickListener() {
				                           @Override
				                           public void onClick(View v) {
					                           startActivity(settingsIntent);
				                           }
			                           });
		}
	}

	/**
	 * From KitKat on, the whole flash row is hidden and the checkbox and its listener are never
	 * set up.
	 */
	private void initFlashSetting() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			findViewById(R.id.di).setVisibility(View.GONE);
		} else {
			flashCheckBox = (CheckBox) findViewById(R.id.dj);
			if (settings.getFlashMode() > 0) {
				flashCheckBox.setChecked(true);
			} else {
				flashCheckBox.setChecked(false);
			}
			// This branch only runs below KitKat, so this always passes true.
			flashCheckBox.setEnabled(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT);
			flashCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				// Checking opens the mode dialog and unchecking saves mode 0. The install check
				// then runs for both and may undo a check.
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					AppUtils.trackEvent(context, "settings_flash");
					if (isChecked) {
						showFlashDialog();
					} else {
						settings.setFlashMode(0);
					}
					boolean isFlashInstalled = false;
					try {
						// The player counts as installed only if its package name resolves;
						// NameNotFoundException leaves the flag false.
						ApplicationInfo info = getPackageManager().getApplicationInfo(
								"com.adobe.flashplayer", 0);
						if (info != null) {
							isFlashInstalled = true;
						}
					} catch (PackageManager.NameNotFoundException e) {
						// Flash Player is not installed
					}
					// Calling setChecked(false) fires this listener again with isChecked false,
					// which saves mode 0; mode 0 is then saved again on the next line.
					if (!isFlashInstalled && isChecked) {
						AppUtils.showAlertDialog(GeneralSettings.this,
								getResources().getString(R.string.h6),
								getResources().getString(R.string.ca));
						buttonView.setChecked(false);
						settings.setFlashMode(0);
					} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isChecked) {
						AppUtils.showAlertDialog(GeneralSettings.this,
								getResources().getString(R.string.h6),
								getResources().getString(R.string.cb));
					}
				}
			});
		}
	}

	/**
	 * The box starts from the saved state, and each change is saved at once before anything else
	 * happens.
	 */
	private void initAdblockSetting() {
		adblockCheckBox = (CheckBox) findViewById(R.id.e_);
		adblockCheckBox.setChecked(settings.isAdBlockEnabled());
		adblockCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton view, boolean isChecked) {
				AppUtils.trackEvent(context, "settings_adblock");
				settings.setAdBlockEnabled(isChecked);
				// Reads back the value just saved, so the dialog appears only when the box is
				// turned on.
				if (settings.isAdBlockEnabled()) {
					DialogBuilder dialogBuilder = new DialogBuilder(context);
					// The dialog cannot be cancelled, so one of its two buttons decides the auto
					// download flag. Download now saves false and starts downloadHostsFile; the
					// other button saves true.
					dialogBuilder.create()
							.setTitle(getResources().getString(R.string.av))
							.setCancelable(false)
							.setMessage(getResources().getString(R.string.c6))
							.setPositiveButton(
									getResources().getString(R.string.c7),
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											settings.setAutoDownloadHosts(false);
											downloadHostsFile();
										}
									})
							.setNegativeButton(getResources().getString(R.string.c9),
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											settings.setAutoDownloadHosts(true);
										}
									}).show();
				}
			}
		});
	}

	/**
	 * Looks for hosts.txt in the public Downloads folder. If it is missing, a download starts and
	 * the alert names the target path; if it exists, only the path is shown.
	 */
	private void downloadHostsFile() {
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/hosts.txt";
        if (!FileUtils.fileExists(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "hosts.txt"))) {
            BitmapUtils.downloadFile(activity, "http://files.example/hosts.txt", "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/47.0.2526.73 Safari/537.36", "attachment", null, false, "hosts.txt", false);
            AppUtils.showAlertDialog(context, getResources().getString(R.string.av), getResources().getString(R.string.c_) + path + getResources().getString(R.string.c8));
        } else {
            AppUtils.showAlertDialog(context, getResources().getString(R.string.av), path + getResources().getString(R.string.c8));
        }
	}

	/**
	 * Clears data at once, not on exit. The first four items start checked and the fifth does not.
	 */
	private void showClearDataDialog() {
		boolean[] selectedItems = new boolean[] {true, true, true, true, false};
		ListDialog listDialog = new ListDialog(context);
		listDialog.create()
				.setTitle(getResources().getString(R.string.b8))
				.setMessage(getResources().getString(R.string.b2))
				.setMultiChoiceItems(
						getResources().getStringArray(R.array.d),
						selectedItems,
						getResources().getString(R.string.a2),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// the selection arrives as digits after a leading marker digit, one per item
								String binaryResult = String.valueOf(which).substring(1);
								int length = binaryResult.length();
								for (int i = 0; i < length; i++) {
									String selected = binaryResult.substring(i, i + 1);
									if (selected.equalsIgnoreCase("1")) {
										// Positions 0 to 4 clear cache, history, cookies, form
										// data and passwords; digits past position 4 match no
										// case.
										switch (i) {
											case 0:
												BitmapUtils.clearCache(context);
												break;
											case 1:
												BitmapUtils.clearHistory(context);
												break;
											case 2:
												BitmapUtils.clearCookies(context);
												// Only cookie clearing also sends a change notice,
												// with code 3.
												settings.notifyChanged(new int[] { 3 });
												break;
											case 3:
												BitmapUtils.clearFormData(context);
												break;
											case 4:
												BitmapUtils.clearPasswords(context);
												break;
										}
									}
								}
								// The done message is shown even when no digit was 1.
								AppUtils.showDialog(context, getResources().getString(R.string.bm));
							}
						}
				).setNegativeButton(getResources().getString(R.string.a1), null)
				.show();
	}

	/**
	 * The boxes start from the saved flags in the order history, cache, cookies, form data, tabs,
	 * using the same label array as the clear data dialog.
	 */
	private void showClearOnExitDialog() {
		boolean[] selectedItems = new boolean[] {
				settings.isClearHistoryOnExit(),
				settings.isClearCacheOnExit(),
				settings.isClearCookiesOnExit(),
				settings.isClearFormDataOnExit(),
				settings.isClearTabsOnExit() };
		ListDialog listDialog = new ListDialog(context);
		listDialog.create()
				.setTitle(getResources().getString(R.string.b9))
				.setMultiChoiceItems(
						getResources().getStringArray(R.array.d),
						selectedItems,
						getResources().getString(R.string.a2),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Uses the same marker-prefixed digit string as
								// showClearDataDialog.
								String binaryResult = String.valueOf(which).substring(1);
								int length = binaryResult.length();
								for (int i = 0; i < length; i++) {
									String selected = binaryResult.substring(i, i + 1);
									// Unlike the clear data dialog, every position is saved, so an
									// unchecked item turns its flag off.
									boolean isChecked = selected.equalsIgnoreCase("1");
									switch (i) {
										case 0:
											settings.setClearHistoryOnExit(isChecked);
											break;
										case 1:
											settings.setClearCacheOnExit(isChecked);
											break;
										case 2:
											settings.setClearCookiesOnExit(isChecked);
											break;
										case 3:
											settings.setClearFormDataOnExit(isChecked);
											break;
										case 4:
											settings.setClearTabsOnExit(isChecked);
											break;
									}
								}
							}
						}).setNegativeButton(getResources().getString(R.string.a1), null).show();
	}

	/**
	 * Most cases record a tracking event, then open a dialog or another settings Activity.
	 */
	public void onSettingsItemClick(View view) {
		switch (view.getId()) {
			case R.id.dh:
				AppUtils.trackEvent(context, "settings_account");
				startActivity(new Intent(context, CloudSettings.class));
				break;
			case R.id.di:
				// Toggling the box fires its change listener, which does the actual work.
				flashCheckBox.setChecked(flashCheckBox.isChecked() ? false : true);
				break;
			case R.id.dk:
				AppUtils.trackEvent(context, "settings_hide_operation_bar");
				showOperationBarDialog();
				break;
			case R.id.dm:
				AppUtils.trackEvent(context, "settings_app_layout");
				showAppLayoutDialog();
				break;
			case R.id.dp:
				AppUtils.trackEvent(context, "settings_user_agent");
				showUserAgentDialog();
				break;
			case R.id.dr:
				AppUtils.trackEvent(context, "settings_orientation");
				showOrientationDialog();
				break;
			case R.id.du:
				AppUtils.trackEvent(context, "settings_download_path");
				showDownloadPathDialog();
				break;
			case R.id.dx:
				AppUtils.trackEvent(context, "settings_homepage");
				showHomepageDialog();
				break;
			case R.id.e0:
				AppUtils.trackEvent(context, "settings_search_engine");
				showSearchEngineDialog();
				break;
			case R.id.e3:
				AppUtils.trackEvent(context, "settings_render");
				showRenderDialog();
				break;
			case R.id.e6:
				AppUtils.trackEvent(context, "settings_clear_data");
				showClearDataDialog();
				break;
			case R.id.e7:
				AppUtils.trackEvent(context, "settings_clear_data_on_exit");
				showClearOnExitDialog();
				break;
			case R.id.e8:
				AppUtils.trackEvent(context, "settings_set_default");
				setDefaultBrowser();
				break;
			case R.id.e9:
				// As with flash, the toggle hands the work to the ad block listener.
				adblockCheckBox.setChecked(adblockCheckBox.isChecked() ? false : true);
				break;
			case R.id.ea:
				AppUtils.trackEvent(context, "settings_ad_marks");
				startActivity(new Intent(context, BlockSettings.class));
				break;
			case R.id.eb:
				AppUtils.trackEvent(context, "settings_addons");
				startActivity(new Intent(context, AddonsSettings.class));
				break;
			case R.id.ec:
				AppUtils.trackEvent(context, "settings_script");
				startActivity(new Intent(context, ScriptSettings.class));
				break;
			case R.id.ed:
				AppUtils.trackEvent(context, "settings_skin");
				startActivity(new Intent(context, SkinSettings.class));
				break;
			case R.id.ee:
				AppUtils.trackEvent(context, "settings_operation");
				startActivity(new Intent(context, OperationSettings.class));
				break;
			case R.id.ef:
				AppUtils.trackEvent(context, "settings_bookmark");
				startActivity(new Intent(context, BookmarkSettings.class));
				break;
			case R.id.eg:
				AppUtils.trackEvent(context, "settings_display");
				startActivity(new Intent(context, DisplaySettings.class));
				break;
			case R.id.eh:
				AppUtils.trackEvent(context, "settings_privacy");
				startActivity(new Intent(context, PrivacySettings.class));
				break;
			case R.id.ei:
				AppUtils.trackEvent(context, "settings_advanced");
				startActivity(new Intent(context, AdvancedSettings.class));
				break;
			case R.id.ej:
				AppUtils.trackEvent(context, "settings_about");
				startActivity(new Intent(context, AboutSettings.class));
				break;
			// Reset needs two confirmations in a row. Only the inner one calls resetAll, then
			// refreshes the summaries so they show the default values.
			case R.id.ek:
				AppUtils.showConfirmDialog(context,
				                           getResources().getString(R.string.h6),
				                           getResources().getString(R.string.b2),
				                           new View.OnClickListener() {
					                           @Override
					                           public void onClick(View v) {
						                           AppUtils.showConfirmDialog(context,
						                                                      getResources().getString(R.string.cf),
						                                                      getResources().getString(R.string.b2),
						                                                      new View.OnClickListener() {
							                                                      @Override
							                                                      public void onClick(View v) {
								                                                      settings.resetAll();
								                                                      refreshSummaries();
								                                                      AppUtils.showDialog(context, getResources().getString(R.string.g0));
							                                                      }
						                                                      });
					                           }
				                           });
				break;
		}
	}

	public void onTitleBarBtnClick(View view) {
		switch (view.getId()) {
			// The title bar's back button leaves through the normal back handling.
			case R.id.bc:
				super.onBackPressed();
				break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Closes the page tracking that onResume opens, under the same page name.
		AppUtils.trackPageEnd(context, "GeneralSettings");
	}

	@Override
	protected void onResume() {
		super.onResume();

		AppUtils.trackPageStart(context, "GeneralSettings");
	}
}

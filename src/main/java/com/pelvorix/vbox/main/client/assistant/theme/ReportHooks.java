/*
 * Sends usage events to ReportService and hooks certain controls so that taps on them are also
 * reported. onActivityShown matches the activity's simple class name and reports a screen event
 * once while the matching AssistantSettings pending flag is set. The private report helpers each
 * send a base event. Where the target views and their listeners exist, they replace the listener
 * with a ClickWrapper or ItemClickWrapper built around the original, whose post-click hook sends a
 * more specific event. Listeners that are already wrapper instances are skipped, so a repeated
 * pass does not wrap them again.
 */
package com.pelvorix.vbox.main.client.assistant.theme;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelvorix.vbox.helper.assistant.ClickWrapper;
import com.pelvorix.vbox.helper.assistant.ItemClickWrapper;
import com.pelvorix.vbox.helper.utils.ReflectUtils;
import com.pelvorix.vbox.helper.utils.ThemeUtils;
import com.pelvorix.vbox.main.client.assistant.ReportEvents;
import com.bellevo.ui.statistics.ReportService;

import java.util.ArrayList;

import org.json.JSONObject;

public class ReportHooks {
    private static String TAG = "s";

    public static void onActivityShown(Activity activity) {
        // getSimpleName drops the package, so any activity class with one of these simple names
        // matches.
        String name = activity.getClass().getSimpleName();
        if ("Conversation".equals(name)) {
            // The pending flag is cleared when reporting, so the screen event is sent only once
            // until something sets the flag again.
            if (AssistantSettings.conversationPending) {
                AssistantSettings.conversationPending = false;
                reportScreen(ReportEvents.CONVERSATION);
            }
        } else if ("ContactPicker".equals(name)) {
            if (AssistantSettings.contactPickerPending) {
                reportScreen(ReportEvents.CONTACT_PICKER);
                AssistantSettings.contactPickerPending = false;
            }
        }

    }

    private static void reportScreen(String name) {
        sendReport(ReportEvents.screen(name));
    }

    private static void reportInfoView(Activity activity) {
        sendReport(ReportEvents.event(ReportEvents.INFO_VIEW));
    }

    private static void reportGroupView(Activity activity) {
        sendReport(ReportEvents.event(ReportEvents.GROUP_VIEW));
    }

    private static void reportDirectory(Activity activity) {
        sendReport(ReportEvents.event(ReportEvents.DIRECTORY));
    }

    private static void reportStickers(Activity activity) {
        sendReport(ReportEvents.event(ReportEvents.STICKERS));
    }

    private static void reportContactPicker(Activity activity) {
        sendReport(ReportEvents.event(ReportEvents.CONTACT_PICKER));
        // This reports the base event first; the list-based hooks below need the container named
        // "contact_list".
        ViewGroup contactList = (ViewGroup) findViewByName(activity, "contact_list");
        // The ListView is accepted only if it is the first child of that container. Any other
        // layout leaves listView null, and only the base event is sent.
        ListView listView =
                (contactList != null
                        && contactList.getChildCount() > 0
                        && contactList.getChildAt(0) instanceof ListView)
                        ? (ListView) contactList.getChildAt(0)
                        : null;
        if (listView != null) {
            // Header and footer entries are read from the ListView's private fields
            final ArrayList<ListView.FixedViewInfo> headers =
                    (ArrayList<ListView.FixedViewInfo>)
                            ReflectUtils.on(listView).get("mHeaderViewInfos");
            final ArrayList<ListView.FixedViewInfo> footers =
                    (ArrayList<ListView.FixedViewInfo>)
                            ReflectUtils.on(listView).get("mFooterViewInfos");

            // Each header must be a ViewGroup whose first child carries the click listener;
            // headers of any other type are skipped.
            if (headers != null) {
                for (int i = 0; i < headers.size(); i++) {
                    ListView.FixedViewInfo headerInfo = headers.get(i);
                    if (headerInfo.view instanceof ViewGroup) {
                        View header = ((ViewGroup) headerInfo.view).getChildAt(0);
                        final View.OnClickListener click = ThemeUtils.getOnClickListener(header);
                        if (click != null && !(click instanceof ClickWrapper)) {
                            // The loop index is copied into a final local so the wrapper knows its
                            // header's position. Headers 0 and 1 report CONTACT_HEADER_ONE and
                            // CONTACT_HEADER_TWO. With three headers, the third is wrapped but its
                            // clicks send nothing.
                            final int index = i;
                            header.setOnClickListener(
                                    new ClickWrapper(click) {
                                        @Override
                                        public void onPostClick(View v) {
                                            if (index == 0) {
                                                sendReport(
                                                        ReportEvents.event(
                                                                ReportEvents.CONTACT_PICKER,
                                                                ReportEvents.CONTACT_HEADER_ONE));
                                            } else if (index == 1) {
                                                sendReport(
                                                        ReportEvents.event(
                                                                ReportEvents.CONTACT_PICKER,
                                                                ReportEvents.CONTACT_HEADER_TWO));
                                            }
                                        }
                                    });
                        }
                    }
                }
            }
            // Footer clicks come through the list's item click listener. The footers list was read
            // once above, so footers added after this hook are not seen, and a null list means no
            // footer event.
            AdapterView.OnItemClickListener itemClick = listView.getOnItemClickListener();
            if (itemClick != null && !(itemClick instanceof ItemClickWrapper)) {
                listView.setOnItemClickListener(
                        new ItemClickWrapper(itemClick) {
                            @Override
                            public void onPostItemClick(View view, int pos) {
                                if (footers != null && footers.size() > 0) {
                                    // This compares object references: only a click on the first
                                    // footer's exact view sends CONTACT_FOOTER, whatever its
                                    // position value.
                                    if (view == footers.get(0).view) {
                                        sendReport(
                                                ReportEvents.event(
                                                        ReportEvents.CONTACT_PICKER,
                                                        ReportEvents.CONTACT_FOOTER));
                                    }
                                }
                            }
                        });
            }
        }
    }

    private static void reportTabs(Activity activity) {
        sendReport(ReportEvents.event(ReportEvents.TABS));
    }

    /**
     * After the base event, three input controls are hooked the same way, each on its own. A
     * missing button, or one with no listener, is skipped without affecting the others.
     */
    private static void reportChatButtons(Activity activity) {
        sendReport(ReportEvents.event(ReportEvents.CONVERSATION));
        View emojiButton = findViewByName(activity, "emoji_picker_btn");
        if (emojiButton != null) {
            View.OnClickListener click = ThemeUtils.getOnClickListener(emojiButton);
            if (click != null && !(click instanceof ClickWrapper)) {
                emojiButton.setOnClickListener(
                        new ClickWrapper(click) {
                            @Override
                            public void onPostClick(View v) {
                                sendReport(
                                        ReportEvents.event(
                                                ReportEvents.CONVERSATION,
                                                ReportEvents.EMOJI_BUTTON));
                            }
                        });
            }
        }
        View attachButton = findViewByName(activity, "input_attach_button");
        if (attachButton != null) {
            View.OnClickListener click = ThemeUtils.getOnClickListener(attachButton);
            if (click != null && !(click instanceof ClickWrapper)) {
                attachButton.setOnClickListener(
                        new ClickWrapper(click) {
                            @Override
                            public void onPostClick(View v) {
                                sendReport(
                                        ReportEvents.event(
                                                ReportEvents.CONVERSATION,
                                                ReportEvents.ATTACH_BUTTON));
                            }
                        });
            }
        }
        View cameraButton = findViewByName(activity, "camera_btn");
        if (cameraButton != null) {
            View.OnClickListener click = ThemeUtils.getOnClickListener(cameraButton);
            if (click != null && !(click instanceof ClickWrapper)) {
                cameraButton.setOnClickListener(
                        new ClickWrapper(click) {
                            @Override
                            public void onPostClick(View v) {
                                sendReport(
                                        ReportEvents.event(
                                                ReportEvents.CONVERSATION,
                                                ReportEvents.CAMERA_BUTTON));
                            }
                        });
            }
        }
    }

    /**
     * Two events are sent at once: FAB, and one built from the pager index at hook time. That
     * index is -1 when no view named "pager" exists.
     */
    private static void reportFabActions(final Activity activity) {
        sendReport(ReportEvents.event(ReportEvents.FAB));
        sendReport(ReportEvents.event(currentPagerIndex(activity)));
        View fabView = findViewByName(activity, "fab");
        if (fabView != null) {
            View.OnClickListener fab = ThemeUtils.getOnClickListener(fabView);
            if (fab != null && !(fab instanceof ClickWrapper)) {
                fabView.setOnClickListener(
                        new ClickWrapper(fab) {
                            @Override
                            public void onPostClick(View v) {
                                // Here the index is read at click time, so the event follows the
                                // page that is showing when the button is pressed. For example,
                                // index 2 sends FAB_PAGE_2, while 0, -1 or anything above 3 sends
                                // no event.
                                int index = currentPagerIndex(activity);
                                String event = null;
                                if (index == 1) {
                                    event = ReportEvents.FAB_PAGE_1;
                                } else if (index == 2) {
                                    event = ReportEvents.FAB_PAGE_2;
                                } else if (index == 3) {
                                    event = ReportEvents.FAB_PAGE_3;
                                }
                                if (event != null) {
                                    sendReport(ReportEvents.event(ReportEvents.FAB, event));
                                }
                            }
                        });
            }
        }

        View fabAux = findViewByName(activity, "fab_aux");
        if (fabAux != null) {
            View.OnClickListener fab = ThemeUtils.getOnClickListener(fabAux);
            if (fab != null && !(fab instanceof ClickWrapper)) {
                fabAux.setOnClickListener(
                        new ClickWrapper(fab) {
                            @Override
                            public void onPostClick(View v) {
                                sendReport(ReportEvents.event(ReportEvents.FAB, ReportEvents.FAB_AUX));
                            }
                        });
            }
        }
    }

    /**
     * getCurrentItem is called by reflection, so any view class named "pager" that has that method
     * works. The value -1 stands for "no pager found".
     */
    private static int currentPagerIndex(Activity activity) {
        final View pager = findViewByName(activity, "pager");
        if (pager != null) {
            return (Integer) ReflectUtils.on(pager).method("getCurrentItem").invoke();
        }
        return -1;
    }

    /**
     * Names are turned into ids with BaseThemer.findIdByName, the same lookup the themers use.
     */
    private static View findViewByName(Activity activity, String name) {
        return activity.findViewById(BaseThemer.findIdByName(activity, name));
    }

    /**
     * All events leave through this one call, tagged with ReportEvents.TAG.
     */
    private static void sendReport(JSONObject event) {
        ReportService.reportEvent(ReportEvents.TAG, event);
    }
}

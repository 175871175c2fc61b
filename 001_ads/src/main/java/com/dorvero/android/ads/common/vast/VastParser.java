/*
 * Turns a VAST XML string into an AdResponse by walking it with one XmlPullParser through a chain
 * of nested loops. The VAST root yields an error URL and a list of AdSpots. Each Ad fills either
 * an inline MediaInfo or a wrapper Creative, and the Creatives list under either is filled with
 * linear data (media files, tracking events, clicks) and companion entries. Each helper runs until
 * the end tag of the element it was entered on, so it returns with the parser on that end tag, and
 * the caller's next() steps past it. Tag names are matched case-insensitively and unknown elements
 * are skipped.
 */
package com.dorvero.android.ads.common.vast;

import com.dorvero.android.ads.common.model.AdParam;
import com.dorvero.android.ads.common.model.AdResponse;
import com.dorvero.android.ads.common.model.AdSpot;
import com.dorvero.android.ads.common.model.Creative;
import com.dorvero.android.ads.common.model.MediaInfo;
import com.dorvero.android.ads.common.model.Tracking;
import com.dorvero.android.ads.common.model.TrackingEvent;
import com.dorvero.android.ads.common.model.VastCompanion;
import com.dorvero.android.ads.common.model.VastCreative;
import com.dorvero.android.ads.common.model.VastLinear;
import com.dorvero.android.ads.common.model.VastMediaFile;
import com.dorvero.android.ads.util.VastConstants;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class VastParser {

    private static final String unset = null;
    /**
     * Reset at the start of each parse call and filled as the walk goes. It still holds the
     * partial document after a parse that returned null.
     */
    private AdResponse document;

    /**
     * Parses the VAST XML and returns the parsed document, or null if parsing failed.
     * @param vast the VAST XML
     * @return AdResponse
     * @hide
     */
    public AdResponse parse(final String vast) {
        // Stays null unless the whole walk finishes without an exception, so any parse error
        // throws away everything built so far.
        AdResponse result = null;
        XmlPullParser parser = createParser(vast);
        try {
            document = new AdResponse();
            // When createParser returned null, the fresh AdResponse is returned with spots never
            // assigned, rather than null.
            if (parser != null) {
                // Moves to the root start tag. If the root is not the VAST tag, the document comes
                // back without a spots list.
                parser.nextTag();
                if (VastConstants.vastTag.equalsIgnoreCase(parser.getName())) {
                    parser.getAttributeValue(unset, VastConstants.versionAttr);

                    document.spots = new ArrayList<AdSpot>();
                    // Stops only when both the event is an end tag and its name is the VAST tag,
                    // so the end tags of nested elements pass through. The helpers below return
                    // sitting on their own end tag, and next() here moves past it.
                    while (parser.next() != XmlPullParser.END_TAG || !VastConstants.vastTag.equalsIgnoreCase(parser.getName())) {
                        if (parser.getEventType() == XmlPullParser.START_TAG) {
                            String name = parser.getName();
                            if (VastConstants.errorTag.equalsIgnoreCase(name)
                                    && parser.getEventType() == XmlPullParser.START_TAG) {
                                // readText consumes the whole Error element. A later Error element
                                // overwrites this value, so the last one wins.
                                document.errorUrl = readText(parser);
                            } else if (VastConstants.adTag.equalsIgnoreCase(name) && parser.getEventType() == XmlPullParser.START_TAG) {
                                AdSpot spot = new AdSpot();
                                parser.getAttributeValue(unset, "id");
                                parseAd(parser, spot);
                                document.spots.add(spot);
                            }
                        }
                    }
                }
            }
            result = document;
        } catch (XmlPullParserException xppe) {
            xppe.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Namespace-aware parsing is switched on. If the factory or parser cannot be created, null is
     * returned and parse yields an empty document.
     */
    private static XmlPullParser createParser(String vast) {
        XmlPullParser parser = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            parser = factory.newPullParser();
            parser.setInput(new StringReader(vast));
        } catch (XmlPullParserException xppe) {
            xppe.printStackTrace();
        }
        return parser;
    }

    /**
     * Entered with the parser on an Ad start tag. It fills the spot's error URL plus either an
     * inline MediaInfo or a wrapper Creative, and returns on the Ad end tag.
     */
    private void parseAd(XmlPullParser parser, AdSpot spot) throws IOException, XmlPullParserException {
        while (parser.next() != XmlPullParser.END_TAG || !VastConstants.adTag.equalsIgnoreCase(parser.getName())) {
            String name = parser.getName();
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if (VastConstants.errorTag.equalsIgnoreCase(name) && parser.getEventType() == XmlPullParser.START_TAG) {
                    spot.errorUrl = readText(parser);
                } else if (parser.getEventType() == XmlPullParser.START_TAG && "id".equalsIgnoreCase(name)) {
                    readText(parser);
                } else if (VastConstants.inlineTag.equalsIgnoreCase(name)) {
                    // The creatives list is created before its loop, so an InLine without
                    // Creatives still gets an empty list.
                    MediaInfo media = new MediaInfo();
                    media.creatives = new ArrayList<VastCreative>();
                    while (parser.next() != XmlPullParser.END_TAG || !VastConstants.inlineTag.equalsIgnoreCase(parser.getName())) {
                        String inlineTagName = parser.getName();
                        if (parser.getEventType() == XmlPullParser.START_TAG) {
                            if (parser.getEventType() == XmlPullParser.START_TAG) {
                                if ("AdSystem".equalsIgnoreCase(inlineTagName)) {
                                    readText(parser);
                                } else if (VastConstants.errorTag.equalsIgnoreCase(inlineTagName)) {
                                    media.errorUrl = readText(parser);
                                } else if (VastConstants.impressionTag.equalsIgnoreCase(inlineTagName)) {
                                    media.impressionUrl = readText(parser);
                                }
                            }
                            // Checked separately from the text elements above.
                            // parseCreativeEntries returns on the Creatives end tag, which this
                            // loop's next() then skips.
                            if (VastConstants.creativesTag.equalsIgnoreCase(inlineTagName)) {
                                parseCreativeEntries(parser, media.creatives);
                            }
                        }
                    }
                    spot.inline = media;
                } else if (VastConstants.wrapperTag.equalsIgnoreCase(name)) {
                    // If an Ad holds both InLine and Wrapper, both fields get set. Each later
                    // occurrence of either replaces the earlier one.
                    spot.wrapper = parseWrapper(parser);
                }
            }
        }

    }

    /**
     * Mirrors the InLine branch for a Wrapper element. It collects the tag URI, error and
     * impression URLs (the last occurrence of each wins) and the creatives, then returns on the
     * Wrapper end tag.
     */
    private Creative parseWrapper(XmlPullParser parser) throws IOException, XmlPullParserException {
        Creative creative = new Creative();
        creative.creatives = new ArrayList<VastCreative>();
        while (parser.next() != XmlPullParser.END_TAG || !VastConstants.wrapperTag.equalsIgnoreCase(parser.getName())) {
            String name = parser.getName();
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    if (VastConstants.adTagUriTag.equalsIgnoreCase(name)) {
                        creative.url = readText(parser);
                    } else if (VastConstants.errorTag.equalsIgnoreCase(name)) {
                        creative.errorUrl = readText(parser);
                    } else if (VastConstants.impressionTag.equalsIgnoreCase(name)) {
                        creative.impressionUrl = readText(parser);
                    }
                }

                if (VastConstants.creativesTag.equalsIgnoreCase(name)) {
                    parseCreativeEntries(parser, creative.creatives);
                }
            }
        }
        return creative;
    }

    private void parseCreativeEntries(XmlPullParser parser, List<VastCreative> creatives)
            throws XmlPullParserException, IOException {
        // Unlike the other loops, this one tests the current event before advancing, because it is
        // entered still on the Creatives start tag. It advances at the bottom and stops on the
        // Creatives end tag.
        while (!VastConstants.creativesTag.equalsIgnoreCase(parser.getName()) || parser.getEventType() != XmlPullParser.END_TAG) {
            if (VastConstants.creativeTag.equalsIgnoreCase(parser.getName()) && parser.getEventType() == XmlPullParser.START_TAG) {
                VastCreative creative = new VastCreative();
                creative.companions = new ArrayList<VastCompanion>();
                // Runs until the Creative end tag. The id and sequence children are read only to
                // step over their text.
                while (parser.next() != XmlPullParser.END_TAG || !VastConstants.creativeTag.equalsIgnoreCase(parser.getName())) {
                    String creativeName = parser.getName();
                    if (parser.getEventType() == XmlPullParser.START_TAG) {
                        if (parser.getEventType() == XmlPullParser.START_TAG) {
                            if ("id".equalsIgnoreCase(creativeName)) {
                                readText(parser);
                            } else if ("sequence".equalsIgnoreCase(creativeName)) {
                                readText(parser);
                            }
                        }
                        if ("Linear".equalsIgnoreCase(creativeName)) {
                            creative.linear = parseLinear(parser);
                        } else if ("CompanionAds".equalsIgnoreCase(creativeName)) {
                            parseCompanions(parser, creative.companions);
                        }
                    }
                }
                // Added once its end tag is reached, so a Creative holding neither Linear nor
                // CompanionAds still becomes an entry, with linear unset and an empty companions
                // list.
                creatives.add(creative);
            }
            parser.next();
        }
    }

    /**
     * Entered on a Linear start tag. The three list-based children are parsed into lists created
     * up front, so they are empty rather than unset when absent. Duration is read and dropped.
     */
    private VastLinear parseLinear(XmlPullParser parser) throws XmlPullParserException, IOException {
        VastLinear linear = new VastLinear();
        linear.trackingEvents = new ArrayList<AdParam>();
        linear.mediaFiles = new ArrayList<VastMediaFile>();
        while (parser.next() != XmlPullParser.END_TAG || !"Linear".equalsIgnoreCase(parser.getName())) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String linearName = parser.getName();
                if (parser.getEventType() == XmlPullParser.START_TAG && "Duration".equalsIgnoreCase(linearName)) {
                    readText(parser);
                } else if ("MediaFiles".equalsIgnoreCase(linearName)) {
                    parseMediaFiles(parser, linear);
                } else if ("TrackingEvents".equalsIgnoreCase(linearName)) {
                    parseTrackingEvents(parser, linear);
                } else if ("VideoClicks".equalsIgnoreCase(linearName)) {
                    parseVideoClicks(parser, linear);
                }
            }
        }
        return linear;
    }

    private void parseCompanions(XmlPullParser parser, List<VastCompanion> companions)
            throws IOException, XmlPullParserException {
        // The label lets the inner skip loop resume this outer loop directly. Resuming re-tests
        // the condition, which calls next() and steps past the tag where the skip stopped.
        companionLoop:
        while ((parser.next() != XmlPullParser.END_TAG || !"CompanionAds".equalsIgnoreCase(parser.getName()))) {
            if (parser.getEventType() == XmlPullParser.START_TAG && "Companion".equalsIgnoreCase(parser.getName())) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    // One empty VastCompanion is appended per Companion start tag. Nothing from
                    // the element is stored in it.
                    companions.add(new VastCompanion());
                    if (parser.getEventType() == XmlPullParser.START_TAG && "Companion".equalsIgnoreCase(parser.getName())) {
                        parser.getAttributeValue(unset, "height");
                        parser.getAttributeValue(unset, "width");
                        parser.getAttributeValue(unset, "id");
                    }
                    // Skip ahead to the first HTMLResource of this companion, if any
                    do {
                        // Example: for <Companion><StaticResource>x</StaticResource></Companion>,
                        // the loop steps over the StaticResource start tag, its text and its end
                        // tag (whose name matches neither name checked here). It then meets the
                        // Companion end tag and resumes the outer loop, so no HTMLResource is
                        // read.
                        if (parser.next() == XmlPullParser.END_TAG && ("HTMLResource".equalsIgnoreCase(parser.getName())
                                || "Companion".equalsIgnoreCase(parser.getName()))) {
                            continue companionLoop;
                        }
                    } while (parser.getEventType() != XmlPullParser.START_TAG || !"HTMLResource".equalsIgnoreCase(parser.getName()));
                    // Reaching this line means the parser sits on an HTMLResource start tag. Its
                    // text is consumed and dropped. Any further HTMLResource in the same Companion
                    // is passed over by the outer loop, which acts only on Companion start tags.
                    readText(parser);
                }
            }
        }
    }

    /**
     * Appends one VastMediaFile per MediaFile element, in document order, and returns on the
     * MediaFiles end tag.
     */
    private void parseMediaFiles(XmlPullParser parser, VastLinear linear)
            throws XmlPullParserException, IOException {
        while ((parser.next() != XmlPullParser.END_TAG || !"MediaFiles".equalsIgnoreCase(parser.getName()))) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if (parser.getEventType() == XmlPullParser.START_TAG && "MediaFile".equalsIgnoreCase(parser.getName())) {
                    VastMediaFile mediaFile = new VastMediaFile();
                    linear.mediaFiles.add(mediaFile);
                    String mediaFileTagName;
                    // Attributes can only be read while the parser is on the start tag, so they
                    // are taken before readText moves to the end tag. Normally one pass does
                    // everything: attributes, URL text, then the break on the MediaFile end tag.
                    do {
                        mediaFileTagName = parser.getName();
                        if (parser.getEventType() == XmlPullParser.START_TAG && "MediaFile".equalsIgnoreCase(mediaFileTagName)) {
                            parser.getAttributeValue(unset, "width");
                            parser.getAttributeValue(unset, "height");
                            mediaFile.mimeType = parser.getAttributeValue(unset, "type");
                            parser.getAttributeValue(unset, "delivery");
                            mediaFile.bitrate = parser.getAttributeValue(unset, "bitrate");
                            parser.getAttributeValue(unset, "scalable");
                            parser.getAttributeValue(unset, "maintainAspectRatio");
                        }
                        if (parser.getEventType() == XmlPullParser.START_TAG && "MediaFile".equalsIgnoreCase(parser.getName())) {
                            mediaFile.url = readText(parser);
                        }
                        if (parser.getEventType() == XmlPullParser.END_TAG && "MediaFile".equalsIgnoreCase(parser.getName())) {
                            break;
                        }
                        parser.next();
                    } while (true);
                }
            }
        }
    }

    private void parseTrackingEvents(XmlPullParser parser, VastLinear linear)
            throws XmlPullParserException, IOException {
        while ((parser.next() != XmlPullParser.END_TAG || !"TrackingEvents".equalsIgnoreCase(parser.getName()))) {
            // The event attribute is read before readText, while the parser is still on the
            // Tracking start tag. Every Tracking element is appended in order, and duplicate
            // events are kept.
            if ((parser.getEventType() == XmlPullParser.START_TAG && "Tracking".equalsIgnoreCase(parser.getName()))) {
                AdParam tracking = new AdParam();
                tracking.event = parser.getAttributeValue(unset, "event");
                tracking.url = readText(parser);
                linear.trackingEvents.add(tracking);
            }
        }
    }

    private void parseVideoClicks(XmlPullParser parser, VastLinear linear)
            throws XmlPullParserException, IOException {
        Tracking videoClicks = new Tracking();
        videoClicks.events = new ArrayList<TrackingEvent>();
        // Attached before the loop, so even an empty VideoClicks element leaves a Tracking with an
        // empty events list on the linear.
        linear.videoClicks = videoClicks;
        while ((parser.next() != XmlPullParser.END_TAG || !"VideoClicks".equalsIgnoreCase(parser.getName()))) {
            if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("ClickThrough")) {
                // A later ClickThrough overwrites an earlier one. Each ClickTracking, by contrast,
                // becomes its own TrackingEvent.
                videoClicks.clickThroughUrl = readText(parser);
            } else if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("ClickTracking")) {
                videoClicks.events.add(new TrackingEvent(readText(parser)));
            }
        }
    }

    /**
     * nextText returns the element's text (empty for an empty element) and leaves the parser on
     * that element's end tag, which is what lets every loop here step past it with next(). Under
     * the XmlPullParser contract it throws if the element contains child elements, and that
     * exception makes parse return null.
     */
    private static String readText(XmlPullParser parser) throws XmlPullParserException, IOException {
        String text = parser.nextText();
        if (parser.getEventType() != XmlPullParser.END_TAG) {
            parser.nextTag();
        }
        return text;
    }
}

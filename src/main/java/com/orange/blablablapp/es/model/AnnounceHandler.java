/*
 * SAX callbacks that turn an announce XML feed into Ticker and Splash objects collected in a
 * ParsedAnnounceDataSet. startElement sets a boolean flag for each recognised element and creates
 * a new Ticker or Splash from the opening ticker or promo tag, taking its id attribute. characters
 * copies text into the field chosen by the open flags. endElement clears the flag and, on a
 * closing ticker or promo tag, appends the current object to the data set. Elements are matched on
 * localName, which SAX fills only when the parser is namespace-aware. Read getParsedData after
 * parsing ends, since startDocument replaces the set.
 */
package com.orange.blablablapp.es.model;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class AnnounceHandler extends DefaultHandler {

    // =========================================== 
    // Fields 
    // ===========================================
    private boolean in_outertag = false;
    private boolean in_innertag = false;
    private boolean in_AnnounceList = false;
    private boolean in_tickers = false;
    private boolean in_ticker = false;
    /**
     * The StartDate, EndDate, data, text_ES and text_EN flags serve both ticker and promo;
     * in_tickers or in_promos decides which object receives the text.
     */
    private boolean in_StartDate = false;
    private boolean in_EndDate = false;
    private boolean in_data = false;
    private boolean in_text_ES = false;
    private boolean in_text_EN = false;
    private boolean in_promos = false;
    private boolean in_promo = false;
    private boolean in_url_ES = false;
    private boolean in_url_EN = false;
    private boolean in_width = false;
    private boolean in_height = false;

    /**
     * Object under construction: created on the opening ticker or promo tag, filled by characters
     * while in_ticker or in_promo is set, and appended to the set on the closing tag.
     */
    private Ticker ticker;
    private Splash splash;

    /**
     * Text accumulated since the last opening tag; it is cleared only in startElement, so several
     * chunks of one text node add up.
     */
    private final StringBuilder textBuffer = new StringBuilder();

    /**
     * Starts as an empty set, so getParsedData called before any parse returns no items.
     */
    private ParsedAnnounceDataSet myParsedAnnounceDataSet = new ParsedAnnounceDataSet();

    public ParsedAnnounceDataSet getParsedData() {
        return this.myParsedAnnounceDataSet;
    }

    @Override
    public void startDocument() {
        // A fresh set per document keeps a reused handler from mixing in earlier results; sets
        // returned before this point keep their old contents.
        this.myParsedAnnounceDataSet = new ParsedAnnounceDataSet();
    }

    @Override
    public void endDocument() {
        // Nothing to do
    }

    @Override
    public void startElement(String namespaceURI, String localName,
                             String qName, Attributes atts) {

        // Clearing here makes the buffer hold only text read after this tag, so text before a tag
        // never leaks into that tag's field.
        this.textBuffer.setLength(0);
        switch (localName) {
            case "outertag":
                this.in_outertag = true;
                break;
            case "innertag":
                this.in_innertag = true;
                break;
            case "AnnounceList":
                this.in_AnnounceList = true;
                break;
            case "tickers":
                this.in_tickers = true;
                break;
            case "ticker":
                this.ticker = new Ticker();
                this.in_ticker = true;
                // getValue returns null when the id attribute is missing, which leaves _id null.
                String id = atts.getValue("id");
                this.ticker._id = id;
                break;
            case "StartDate":
                this.in_StartDate = true;
                break;
            case "EndDate":
                this.in_EndDate = true;
                break;
            case "data":
                this.in_data = true;
                break;
            case "text_ES":
                this.in_text_ES = true;
                break;
            case "text_EN":
                this.in_text_EN = true;
                break;
            case "promos":
                this.in_promos = true;
                break;
            case "promo":
                this.in_promo = true;
                this.splash = new Splash();
                String idSplah = atts.getValue("id");
                this.splash._id = idSplah;
                break;
            case "url_ES":
                this.in_url_ES = true;
                break;
            case "url_EN":
                this.in_url_EN = true;
                break;
            case "width":
                this.in_width = true;
                break;
            case "height":
                this.in_height = true;
                break;
            default:
                break;
        }//EndSwitch
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) {

        switch (localName) {
            case "outertag":
                this.in_outertag = false;
                break;
            case "innertag":
                this.in_innertag = false;
                break;
            case "AnnounceList":
                this.in_AnnounceList = false;
                break;
            case "tickers":
                this.in_tickers = false;
                break;
            case "ticker":
                this.in_ticker = false;
                // Adds the object once per closing tag; in_ticker is now false, so later text
                // cannot change it, and the next opening tag creates a new one.
                this.myParsedAnnounceDataSet.addTicker(this.ticker);
                break;
            case "StartDate":
                this.in_StartDate = false;
                break;
            case "EndDate":
                this.in_EndDate = false;
                break;
            case "data":
                this.in_data = false;
                break;
            case "text_ES":
                this.in_text_ES = false;
                break;
            case "text_EN":
                this.in_text_EN = false;
                break;
            case "promos":
                this.in_promos = false;
                break;
            case "promo":
                this.in_promo = false;
                this.myParsedAnnounceDataSet.addSplash(this.splash);
                break;
            case "url_ES":
                this.in_url_ES = false;
                break;
            case "url_EN":
                this.in_url_EN = false;
                break;
            case "width":
                this.in_width = false;
                break;
            case "height":
                this.in_height = false;
                break;

            default:
                break;
        }//EndSwitch
    }

    /**
     * SAX may deliver one text node in several chunks; chunks are collected since the last
     * opening tag, so the field holds the whole text.
     */
    @Override
    public void characters(char ch[], int start, int length) {

        // tickers is checked first: while a tickers element is open, promo text is ignored, so
        // promo fields are filled only when no tickers element is open.
        if (this.in_tickers) {

            if (this.in_ticker) {

                // Only the first flag that is set in this chain receives the text.
                if (this.in_StartDate) {
                    this.ticker._StartDate = text(ch, start, length);
                } else if (this.in_EndDate) {
                    this.ticker._EndDate = text(ch, start, length);
                } else if (this.in_data) {
                    this.ticker._data = text(ch, start, length);
                } else if (this.in_text_ES) {
                    this.ticker._text_ES = text(ch, start, length);
                } else if (this.in_text_EN) {
                    this.ticker._text_EN = text(ch, start, length);
                }

            }
        } else if (this.in_promos) {
            if (this.in_promo) {

                if (this.in_StartDate) {
                    this.splash._StartDate = text(ch, start, length);
                } else if (this.in_EndDate) {
                    this.splash._EndDate = text(ch, start, length);
                } else if (this.in_data) {
                    this.splash._data = text(ch, start, length);
                } else if (this.in_text_ES) {
                    this.splash._text_ES = text(ch, start, length);
                } else if (this.in_text_EN) {
                    this.splash._text_EN = text(ch, start, length);
                } else if (this.in_url_ES) {
                    this.splash._url_ES = text(ch, start, length);
                } else if (this.in_url_EN) {
                    this.splash._url_EN = text(ch, start, length);
                } else if (this.in_width) {
                    // parseInt throws NumberFormatException on non-numeric text, which stops the
                    // parse; surrounding whitespace is trimmed and blank text is skipped.
                    String width = text(ch, start, length).trim();
                    if (!width.isEmpty()) {
                        // Example: chunks "12" and "0" first store 12, then 120, because the
                        // buffer keeps both chunks.
                        this.splash._width = Integer.parseInt(width);
                    }
                } else if (this.in_height) {
                    String height = text(ch, start, length).trim();
                    if (!height.isEmpty()) {
                        this.splash._height = Integer.parseInt(height);
                    }
                }

            }
        }


    }

    /**
     * Appends the chunk and returns the whole buffer, so each call overwrites the target field
     * with everything read since the last opening tag. For example, chunks "Hel" and "lo" set the
     * field first to "Hel", then to "Hello".
     */
    private String text(char[] ch, int start, int length) {
        this.textBuffer.append(ch, start, length);
        return this.textBuffer.toString();
    }

}

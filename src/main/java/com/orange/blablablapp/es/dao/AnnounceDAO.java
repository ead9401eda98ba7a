/*
 * Downloads the announce XML from a base URL plus a fixed path, parses it with SAX through
 * AnnounceHandler, and stores the extracted splash and ticker lists in the static currentAnnounce.
 * Callers read that field after calling get rather than using its return value. Any failure in the
 * download or parse is printed, reported to Crashlytics and leaves currentAnnounce as it was.
 */
package com.orange.blablablapp.es.dao;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.orange.blablablapp.es.model.Announce;
import com.orange.blablablapp.es.model.AnnounceHandler;
import com.orange.blablablapp.es.model.ParsedAnnounceDataSet;

import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class AnnounceDAO
{

    /**
     * Shared static state, replaced by a new Announce only after a parse completes.
     */
    public static Announce currentAnnounce;

    public AnnounceDAO()
    {

    }

    /*
        Metodo que descarga las announces vigentes y las guarda en currentAnnounce.
        Interpreta el resultado XML con AnnounceHandler.
        Siempre devuelve null.
    */
    public static Announce get()
    {


        // A system property can replace the base host; the path is always appended to it.
        String announceUrl = System.getProperty("blablablapp.announces.url", "https://master.announces.example") + "/mdbfs/voip_blabla/pub/announces.xml";

        try
        {
            URL url = new URL(announceUrl);
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            XMLReader xmlreader = parser.getXMLReader();
            // Las entidades externas no se resuelven
            xmlreader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            AnnounceHandler announceHandler = new AnnounceHandler();
            xmlreader.setContentHandler(announceHandler);
            // Try-with-resources closes the network stream even when parse throws.
            try (InputStreamReader iStream = new InputStreamReader(url.openStream()))
            {
                InputSource iSource = new InputSource();
                iSource.setCharacterStream(iStream);
                xmlreader.parse(iSource);
            }
            ParsedAnnounceDataSet parsedDataSet = announceHandler.getParsedData();
            // Assigned only after parsing succeeds, so a failed parse never leaves a half-filled
            // announce in place.
            currentAnnounce = new Announce();
            currentAnnounce._splashList = parsedDataSet.getExtractedSplashs();
            currentAnnounce._tickerList = parsedDataSet.getExtractedTickers();



        }
        catch(Exception e)
        {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(new Exception("Error_AnnounceDAO_"+e.getLocalizedMessage()));


        }

        return null;
    }

}

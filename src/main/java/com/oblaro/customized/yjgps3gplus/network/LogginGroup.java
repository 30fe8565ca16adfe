/*
 * Runs group-account calls on background threads through AsyncTask subclasses.
 * GetMemberListAsyncTask, RemoveChildAsyncTask and AddChildAsyncTask build a query on
 * getRootDomain_GroupLogin with URL-encoded values, open it through
 * BaseNetwork.getInputStreamFromUrl and read the reply with parseXML. The member list text is then
 * read as a JSON array of ID and PW pairs, giving the ObjChild list that SaveChildAccountAsyncTask
 * takes: it calls del_all_device on SQL_lite, then fetches each child's '|'-separated tracker list
 * and stores every entry. Errors are printed and swallowed, so callers see an empty list, "" or
 * false rather than an exception.
 */
package com.oblaro.customized.yjgps3gplus.network;

import android.os.AsyncTask;
import android.util.Xml;

import com.oblaro.customized.yjgps3gplus.sqlite.SQL_lite;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The tasks are static nested classes, so the inherited getRootDomain_GroupLogin and
 * getSERVICE_Domain_URL they call are reached without any LogginGroup instance.
 */
public class LogginGroup extends BaseNetwork {

    /**
     * String.valueOf turns a null value into the text "null", so a null argument is sent as that
     * word; otherwise "a b&c" encodes to "a+b%26c".
     */
    private static String encodeParam(String value) {
        String text = String.valueOf(value);
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Falls back to the raw text; UTF-8 is a charset every Java platform must support, so
            // this branch is not reached in practice.
            return text;
        }
    }

    /**
     * Returns the text of the last &lt;string&gt; element in the stream, or "" if there is none.
     */
    private static String parseXML(InputStream bis) throws XmlPullParserException, IOException {
        XmlPullParser pullParser = Xml.newPullParser();
        pullParser.setInput(bis, "utf-8");
        int event = pullParser.getEventType();
        String parValue = "";
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    if ("string".equals(pullParser.getName())) {
                        // nextText leaves the parser on the matching end tag, so the following
                        // next() moves past it; a later <string> element overwrites this value.
                        parValue = pullParser.nextText();
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if ("string".equals(pullParser.getName())) {
                    }
                    break;
            }
            event = pullParser.next();
        }
        return parValue;
    }

    public static class ObjChild {
        public String id = "";
        public String PW = "";

    }

    /**
     * Fetches the members of one group; the result is an ArrayList of ObjChild and is never null.
     */
    public static class GetMemberListAsyncTask extends AsyncTask<String, String, ArrayList<ObjChild>> {
        private static final String TAG = "LogginGroup";

        private String GroupID = "";
        private String GroupPW = "";

        public GetMemberListAsyncTask(String GroupID, String GroupPW) {
            this.GroupID = GroupID;
            this.GroupPW = GroupPW;
        }

        @Override
        protected ArrayList<ObjChild> doInBackground(String... arg0) {
            StringBuilder sb = new StringBuilder();
            // With GroupID "g1" and GroupPW "p w" the query part is
            // GetMemberList?GroupID=g1&GroupPW=p+w, appended directly to the root domain.
            sb.append(getRootDomain_GroupLogin())
                    .append("GetMemberList")
                    .append("?GroupID=" + encodeParam(this.GroupID))
                    .append("&GroupPW=" + encodeParam(this.GroupPW));

            ArrayList<ObjChild> arrayList = new ArrayList<ObjChild>();
            try {
                InputStream is = BaseNetwork.getInputStreamFromUrl(sb.toString());
                String resp = LogginGroup.parseXML(is);

                // The <string> text must be a JSON array; an empty reply or any other text makes
                // this constructor throw, and the catch below then returns the empty list.
                JSONArray jsArray = new JSONArray(resp);

                for (int i = 0; i < jsArray.length(); i++) {
                    // optString yields "" when an element lacks ID or PW, so such members are
                    // still added with empty values.
                    String id = jsArray.getJSONObject(i).optString("ID");
                    String PW = jsArray.getJSONObject(i).optString("PW");
                    ObjChild objChild = new ObjChild();
                    objChild.id = id;
                    objChild.PW = PW;
                    arrayList.add(objChild);
                }

            } catch (Exception e) {
                // A failure midway keeps the members already added: if element 2 is not an object,
                // elements 0 and 1 are returned.
                e.printStackTrace();
            }
            return arrayList;
        }

    }

    public static class SaveChildAccountAsyncTask extends AsyncTask<String, String, Boolean> {
        private ArrayList<ObjChild> arrayList;

        public SaveChildAccountAsyncTask(ArrayList<ObjChild> arrayList) {
            this.arrayList = arrayList;
        }


        @Override
        protected Boolean doInBackground(String... arg0) {
            // Starts true and turns false only on an "ERR" reply or an exception, so an empty
            // input list returns true.
            boolean result = true;


            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            Calendar mycal = Calendar.getInstance();
            SQL_lite sql_lite = SQL_lite.Instance();
            // Runs once, before any request, passing the current local time as yyyy/MM/dd HH:mm:ss
            // text; it is not undone whatever the later requests return.
            sql_lite.del_all_device(dateFormat.format(mycal.getTime()));
            sql_lite.close();

            for (ObjChild objC : arrayList) {
                String FullURL = getSERVICE_Domain_URL() + "GetTrackerList.aspx?ID=" + encodeParam(objC.id) + "&PW=" + encodeParam(objC.PW);
                // Each child gets its own DefaultHttpClient and GET, and a failure for one child
                // does not stop the loop over the rest.
                HttpGet request = new HttpGet(FullURL);
                //request Device list
                try {
                    HttpResponse response = new DefaultHttpClient().execute(request);
                    // A non-OK status skips this child without marking the result as failed
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        String s = EntityUtils.toString(response.getEntity(), "UTF-8");
                        if (!s.equals("ERR")) {
                            // split takes a regex, so the bar is escaped; "A|B|C" gives three
                            // entries, "A||B" gives an empty middle entry that is still stored,
                            // and an empty body gives one empty entry.
                            String[] strDevices_array = s.split("\\|");
                            {
                                for (int i = 0; i < strDevices_array.length; i++) {
                                    sql_lite = SQL_lite.Instance();
                                    sql_lite.add_device(strDevices_array[i]);
                                    sql_lite.close();
                                }
                            }
                        } else {
                            result = false;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result = false;
                }
            }

            return result;
        }
    }

    /**
     * Calls DeleteMember with M_ID and GroupID and returns the <string> text; "" comes back both
     * on failure and on an empty reply, so callers cannot tell them apart.
     */
    public static class RemoveChildAsyncTask extends AsyncTask<String, String, String> {
        private String M_ID = "";
        private String GroupID = "";

        public RemoveChildAsyncTask(String M_ID, String GroupID) {
            this.M_ID = M_ID;
            this.GroupID = GroupID;
        }

        @Override
        protected String doInBackground(String... arg0) {
            StringBuilder sb = new StringBuilder();
            sb.append(getRootDomain_GroupLogin())
                    .append("DeleteMember")
                    .append("?M_ID=" + encodeParam(this.M_ID))
                    .append("&GroupID=" + encodeParam(this.GroupID));

            String resp = "";
            try {
                InputStream is = BaseNetwork.getInputStreamFromUrl(sb.toString());
                resp = LogginGroup.parseXML(is);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resp;
        }

    }

    /**
     * Calls AddMember with the member id, password and GroupID, each encoded; like
     * RemoveChildAsyncTask it returns the raw <string> text, or "" on any failure.
     */
    public static class AddChildAsyncTask extends AsyncTask<String, String, String> {
        private String M_ID = "";
        private String M_password = "";
        private String GroupID = "";

        public AddChildAsyncTask(String M_ID, String M_password, String GroupID) {
            this.M_ID = M_ID;
            this.M_password = M_password;
            this.GroupID = GroupID;
        }

        @Override
        protected String doInBackground(String... arg0) {
            StringBuilder sb = new StringBuilder();
            sb.append(getRootDomain_GroupLogin())
                    .append("AddMember")
                    .append("?M_ID=" + encodeParam(this.M_ID))
                    .append("&M_password=" + encodeParam(this.M_password))
                    .append("&GroupID=" + encodeParam(this.GroupID));

            String resp = "";
            try {
                InputStream is = BaseNetwork.getInputStreamFromUrl(sb.toString());
                resp = LogginGroup.parseXML(is);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resp;
        }

    }

}

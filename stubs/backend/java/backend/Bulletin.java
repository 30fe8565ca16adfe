// Stand-in for the announcement backend (not rebuilt here): the SOAP 1.1 service
// https://bulletin.service.example/bulletinSVC.asmx, method GetBulletinNewDetail(companyid,
// systemid). The result text is a JSON array holding the newest enabled announcement of that
// company and system whose begin_date..end_date (UTC, yyyy/MM/dd HH:mm:ss) contains now, or [].
package backend;

import com.google.gson.JsonArray;

import java.util.Map;

final class Bulletin implements Http.Handler {

    static final String NAMESPACE = "https://bulletin.service.example/";

    @Override
    public Http.Reply handle(Http.Req req) throws Exception {
        if (!"POST".equals(req.method) || !req.path.equalsIgnoreCase("/bulletinSVC.asmx")) {
            return Http.notFound(req);
        }
        Map<String, String> p;
        try {
            p = Http.soapCall(req.body);
        } catch (Exception e) {
            return Http.soapFault("Bad SOAP request: " + e.getMessage());
        }
        if (!"GetBulletinNewDetail".equals(p.get(""))) {
            return Http.soapFault("Unknown method " + p.get(""));
        }
        String now = Http.utc("yyyy/MM/dd HH:mm:ss").format(new java.util.Date());
        State s = Backend.state();
        JsonArray out = new JsonArray();
        synchronized (s) {
            State.Announcement best = null;
            for (State.Announcement a : s.announcements) {
                if ("1".equals(a.isenable) && a.CompanyID.equals(p.get("companyid")) && a.SystemID.equals(p.get("systemid"))
                        && a.begin_date.compareTo(now) <= 0 && a.end_date.compareTo(now) >= 0
                        && (best == null || a.input_date.compareTo(best.input_date) > 0)) {
                    best = a;
                }
            }
            if (best != null) {
                out.add(State.GSON.toJsonTree(best));
            }
        }
        return Http.soapReply(NAMESPACE, "GetBulletinNewDetail", out.toString());
    }
}

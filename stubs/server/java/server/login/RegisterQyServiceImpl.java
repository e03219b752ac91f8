package server.login;

import com.dortavo.znpc.main.client.service.RegisterQyService;
import com.dortavo.znpc.main.shared.model.TRegister_qy;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import server.Data;
import server.SchoolServer;

/**
 * Stand-in for the region directory (the app's QyCodeURL): the regions of table qy in the order of
 * pxh. A region whose qyurl is empty is served by this stand-in itself (getUrl() + "/yxx").
 */
public class RegisterQyServiceImpl implements RegisterQyService {

	@Override
	public List<TRegister_qy> getRegQys(int lx) throws Exception {
		List<Map<String, Object>> rows = Data.where("qy");
		rows.sort(Comparator.comparingDouble(r -> Double.parseDouble(Data.str(r, "pxh"))));
		List<TRegister_qy> list = new ArrayList<TRegister_qy>();
		for (Map<String, Object> r : rows) {
			TRegister_qy qy = new TRegister_qy();
			qy.setQymc(Data.str(r, "qymc"));
			String url = Data.str(r, "qyurl");
			qy.setQyurl(url == null || url.isEmpty() ? SchoolServer.getUrl() + "/yxx" : url);
			qy.setPxh(Data.str(r, "pxh"));
			qy.setImAppID(Data.str(r, "imAppID"));
			list.add(qy);
		}
		return list;
	}
}

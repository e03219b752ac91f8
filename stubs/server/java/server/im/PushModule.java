package server.im;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.vysper.xml.fragment.XMLElement;
import org.apache.vysper.xml.fragment.XMLText;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.modules.DefaultModule;
import org.apache.vysper.xmpp.modules.core.base.handler.DefaultIQHandler;
import org.apache.vysper.xmpp.protocol.HandlerDictionary;
import org.apache.vysper.xmpp.protocol.NamespaceHandlerDictionary;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.stanza.IQStanza;
import org.apache.vysper.xmpp.stanza.IQStanzaType;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;

import server.Data;

/**
 * The pull side of the push extension (see ImServer): the IQ get
 * {@code <pull xmlns="jsxx:push"><id>..</id>...</pull>} of a logged-in user answers that user's
 * pushes with these ids as {@code <push id="..">body</push>} and marks them received (status 6,
 * receive_time); without ids it answers the pushes not received yet, leaving them so.
 */
class PushModule extends DefaultModule {

	@Override
	public String getName() {
		return "jsxx push";
	}

	@Override
	public String getVersion() {
		return "1.0";
	}

	@Override
	protected void addHandlerDictionaries(List<HandlerDictionary> dictionary) {
		dictionary.add(new NamespaceHandlerDictionary(ImServer.PUSH_NAMESPACE, new PullHandler()));
	}

	static class PullHandler extends DefaultIQHandler {

		@Override
		protected boolean verifyInnerElement(Stanza stanza) {
			return verifyInnerElementWorker(stanza, "pull") && verifyNamespace(stanza);
		}

		@Override
		protected boolean verifyNamespace(Stanza stanza) {
			return verifyInnerNamespace(stanza, ImServer.PUSH_NAMESPACE);
		}

		@Override
		protected Stanza handleGet(IQStanza stanza, ServerRuntimeContext serverRuntimeContext,
				SessionContext sessionContext) {
			Entity user = sessionContext.getInitiatingEntity();
			String userid = user == null || user.getNode() == null ? null : ImServer.appUser(user.getNode());
			List<String> ids = new ArrayList<String>();
			XMLElement pull = stanza.getFirstInnerElement();
			for (XMLElement id : pull.getInnerElementsNamed("id")) {
				XMLText text = id.getInnerText();
				if (text != null) {
					ids.add(text.getText());
				}
			}
			Entity to = stanza.getFrom() != null ? stanza.getFrom() : user;
			StanzaBuilder b = StanzaBuilder.createIQStanza(serverRuntimeContext.getServerEnitity(), to,
					IQStanzaType.RESULT, stanza.getID()).startInnerElement("pull", ImServer.PUSH_NAMESPACE);
			if (userid != null) {
				long now = System.currentTimeMillis();
				for (Map<String, Object> row : ImServer.pushes(userid, ids)) {
					b.startInnerElement("push", ImServer.PUSH_NAMESPACE).addAttribute("id", Data.str(row, "id"));
					String content = Data.str(row, "content");
					if (content != null) {
						b.addText(content);
					}
					b.endInnerElement();
					if (!ids.isEmpty() && Data.integer(row, "status") == 0) {
						row.put("status", 6);
						row.put("receive_time", now);
					}
				}
			}
			return b.endInnerElement().build();
		}
	}
}

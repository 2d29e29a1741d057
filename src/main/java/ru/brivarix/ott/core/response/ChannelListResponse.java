/*
 * Fills a channel list and paging counts from an XML reply that contains a response element. Only
 * the direct children of the first channels element are read. Each channel child becomes a Channel
 * built from its attributes plus the title of its first program child. Children named
 * totalResults, startIndex or itemsPerPage set the matching counter from their text. Other
 * children, such as whitespace text nodes, match no name and are skipped.
 */
package ru.brivarix.ott.core.response;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class ChannelListResponse extends XmlResponse {

	/**
	 * Title taken from a channel's first program child; null when that child has no title
	 * attribute.
	 */
	public final class ProgramInfo {

		public String title;
	}

	public final class Channel {

		public String extId;
		public String longName;
		public String ref;
		public String shortName;
		/**
		 * Null when the channel has no program child.
		 */
		public ProgramInfo program;

		@Override
		public final String toString() {
			// Returns null when the shortName attribute is absent.
			return this.shortName;
		}
	}

	public List<Channel> channels = new ArrayList<Channel>();

	/**
	 * Each stays 0 unless the matching child holds a valid integer.
	 */
	public int totalResults;
	public int startIndex;
	public int itemsPerPage;

	@Override
	public final void parseDocument(Document doc) {
		// The response element only gates parsing; channels is looked up in the whole document,
		// not just under it.
		if (doc.getElementsByTagName("response").getLength() > 0) {
			// <response>
			final NodeList ln = doc.getElementsByTagName("channels");

			if (ln.getLength() > 0) {
				// <channels>
				final NodeList chl = ln.item(0).getChildNodes();

				for (int i = 0, l = chl.getLength(); i < l; ++i) {
					final Node node = chl.item(i);

					// A NumberFormatException from a counter's text is caught for that child only,
					// leaving the counter unchanged while the loop goes on.
					try {
						if (node.getNodeName().equals("channel")) {
							// <channel>
							final Channel ch = new Channel();

							if (node != null) {
								final NamedNodeMap attrs = node.getAttributes();
								String val = nodeValue(attrs.getNamedItem("ch"));
								val = nodeValue(attrs.getNamedItem("extId"));
								ch.extId = val;
								val = nodeValue(attrs.getNamedItem("longName"));
								ch.longName = val;
								val = nodeValue(attrs.getNamedItem("ref"));
								ch.ref = val;
								val = nodeValue(attrs.getNamedItem("shortName"));
								ch.shortName = val;
							}
							
							
							// Exclude channels /56000 and /56001 from the list
							if (ch.extId != null && (ch.extId.endsWith("/56000") || ch.extId.endsWith("/56001"))) {
							    
							} else {
							
                                // Reached only for channels that are kept; looks for a program
                                // among the channel's direct children.
                                if (node.hasChildNodes()) {
                                    final NodeList lpn = node.getChildNodes();
        
                                    if (lpn != null) {
                                        if (lpn.getLength() > 0) {
                                            for (int idx = 0; idx < lpn
                                                    .getLength(); ++idx) {
                                                // <program>
                                                final Node pnode = lpn.item(idx);
        
                                                if (pnode.getNodeName().equals(
                                                        "program")) {
                                                    // Only the first program child is used, since the
                                                    // loop breaks after it.
                                                    ch.program = new ProgramInfo();
        
                                                    if (pnode != null)
                                                        ch.program.title = nodeValue(pnode
                                                                .getAttributes()
                                                                .getNamedItem("title"));
        
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                                
                                // Channels without a program child are still added, in document
                                // order, with program left null.
                                this.channels.add(ch);
							
							}
						} else if (node.getNodeName().equals("totalResults"))
							this.totalResults = Integer.parseInt(node
									.getTextContent());
						else if (node.getNodeName().equals("startIndex"))
							this.startIndex = Integer.parseInt(node
									.getTextContent());
						else if (node.getNodeName().equals("itemsPerPage"))
							this.itemsPerPage = Integer.parseInt(node
									.getTextContent());
					} catch (NumberFormatException e) {
					}
				}
			}
		}
	}
}

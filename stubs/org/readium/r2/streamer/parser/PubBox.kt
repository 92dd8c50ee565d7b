// Stand-in for Readium 2 (org.readium.r2.streamer.parser.PubBox): a parsed publication.
package org.readium.r2.streamer.parser

import org.readium.r2.shared.publication.Publication

class PubBox(val publication: Publication)

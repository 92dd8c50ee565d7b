package com.telnetro.readingsystem.base

import com.telnetro.readingsystem.engine.SyncMediaTtsContentBlockRendererOptions
import com.telnetro.readingsystem.engine.SyncMediaTtsTimelineContentTransformationOptions

/**
 * Bundles what a text to speech timeline needs; only the synthesizer is required, and the
 * highlight layer and both option objects fall back to defaults.
 */
public class TtsSyncMediaTimelineConfiguration (
    /**
     * A text to speech synthesizer that will be used to synthesize text into audio.
     */
    public val ttsSynthesizer: TtsSynthesizer,
    /**
     * A reader annotation layer that will be used to highlight the currently spoken content.
     * Put to 'null' if no highlight layer should be used.
     */
    public val highlightLayer: ReaderViewAnnotationLayer? = null,
    /**
     * Options for control how the content block will be rendered.
     */
    public val rendererOptions: SyncMediaTtsContentBlockRendererOptions = SyncMediaTtsContentBlockRendererOptions(),
    /**
     * Options for controlling how the spine items in the publication will be transformed.
     */
    public val contentTransformOptions: SyncMediaTtsTimelineContentTransformationOptions = SyncMediaTtsTimelineContentTransformationOptions(),
)

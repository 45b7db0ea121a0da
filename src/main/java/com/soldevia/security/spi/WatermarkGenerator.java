package com.soldevia.security.spi;

/**
 * Interface: WatermarkGenerator
 * <p/>
 * This interface shall be used as SPI interface for watermark implementation.
 */
public interface WatermarkGenerator {

    /**
     * This abstract method shall be used to define watermark string.
     * @return the watermark string
     */
    String getWatermarkValue();
}

/*
 * Marker for serializable request payloads; Jackson skips unknown JSON properties on implementing
 * types.
 */
package com.paytm.miniapp.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public interface ServiceRequest extends Serializable {
    long serialVersionUID = 384335771714688459L;
}

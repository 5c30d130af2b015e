/*
 * Serializable so that a row can travel as an Intent extra; it has no fields, only the version id.
 */
package com.welnetro.doctor.ui.toolkit.patienteducation.video;

import java.io.Serializable;

/**
 * One row of the video list, handed to the video page (VideoPlayActivity) as the "video" extra. The list is never
 * filled yet, so no field is read.
 */
public class Video implements Serializable {

	private static final long serialVersionUID = 1L;

}

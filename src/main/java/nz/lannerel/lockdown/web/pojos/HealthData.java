package nz.lannerel.lockdown.web.pojos;

/**
 * The "data" object of the health_safety response. An empty health_safety_weburl means the PDF
 * is shown instead.
 */
public class HealthData {
	private String id;
	private String school_name;
	private String health_safety_weburl;
	private String health_safety_pdf;

	public String getId() {
		return id;
	}

	public String getSchool_name() {
		return school_name;
	}

	public String getHealth_safety_weburl() {
		return health_safety_weburl;
	}

	public String getHealth_safety_pdf() {
		return health_safety_pdf;
	}

}

/*
 * Serves one promotional fact about OpenVMS and HP BladeSystem per HTTP request, as a small JSON
 * string. GET and POST both go to the synchronized handleRequest. It fetches the session's
 * provisioning bean into a field and creates the shared Random on first use. It calls
 * blurbJSONResponse only when the ReqType parameter contains OpenVMSBlurb. blurbJSONResponse reads
 * the bean's blurb index to give each session the first fact once and random facts after that.
 * Because the bean and the Random sit in instance fields, the lock held by handleRequest is what
 * stops another request from swapping the bean while it is in use.
 */
package galtevo;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Random;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** The OpenVMSBlurbServlet class implements the Blurb display servlet for the
 * OpenVMS Info Blade.
 *
 */
public class OpenVMSBlurbServlet extends HttpServlet implements Servlet
{	
	/**
	 * Fixed serialization id for the servlet, which is Serializable through HttpServlet; without
	 * it the runtime derives an id from the shape of the class.
	 */
	static final long		serialVersionUID 	= 1L;
    /**
     * Shared by every request to this servlet instance. It stays null until the first
     * handleRequest call creates it, and blurbJSONResponse relies on it being set by then.
     */
    private Random			random 			= null;

    /**
     * Looked up from the request's session on every request, which holds the servlet's lock while
     * it uses this field.
     */
    private OpenVMSProvisioningBean	MyBackingBean 	= null;

    /** English facts about OpenVMS and HP BladeSystem, served one at a time by
     * blurbJSONResponse().
     */
    private String[] blurbText = {
		"OpenVMS is the operating environment preferred by thousands of businesses and government agencies that insist on fail-safe security measures: successful hacking is virtually unheard of.",
		"The OpenVMS operating environment carries a well deserved reputation for managing large volumes of information instantly, reliably, and securely-and it will exceed your expectations every day, year after year.",
		"OpenVMS supports thousands of major hospitals, some of the world's largest manufacturers, major futures and derivatives exchanges, electronic gaming enterprises, and financial services firms-where business continuity is mandatory.",
		"OpenVMS remains the environment of choice for the billing systems of major telecommunications providers, which require scaling to millions of users.",
		"OpenVMS is deployed in many of the world's government operations; where security, data integrity, and availability simply cannot be compromised.",
		"The combination of OpenVMS and HP Integrity servers offers your business an converged infrastructure that can dynamically respond to your business needs.",
		"Integrity servers give you flexible capacity to adjust in real time for all workloads, secured availability to support and protect your continuous business operations, and simplified management to increase productivity and resource utilization.",
		"OpenVMS provides a broad range of features: high availability, virtually impenetrable security, scalability to millions of users, and rich virtualization attributes.",
		"OpenVMS on Integrity servers delivers simplicity, agility, and value-the benefits of what HP calls an Adaptive Enterprise-along with a consistently high return on your IT investment.",
		"OpenVMS delivers up to 100% system-wide application and data availability.",
		"OpenVMS in disaster-tolerant configurations on HP Integrity servers can prevent even the briefest system interruptions.",
		"Clustering-which HP OpenVMS pioneered-enables interruption-free maintenance and upgrades, even when you add new servers to the cluster.",
		"Applications on OpenVMS clusters are known to run for years without any applications interruption whatsoever; even through scheduled maintenance and upgrades.",
		"Building the most stringent security features into OpenVMS has always been a priority-but that won't interfere with your authorized users, including mobile employees, suppliers, partners, and customers. OpenVMS continues to boast the best Computer Emergency Response Team (CERT) advisory score of any general-purpose commercial operating system today.",
		"With the leading virtualization solutions and utility pricing options of OpenVMS on HP Integrity servers, you experience greater operational efficiencies with lower operating costs-because you pay only for what you need.",
		"For years, OpenVMS has delivered dynamic virtualization components-including clustering, hard partitioning, soft partitioning, and workload management-to improve CPU utilization, assist IT consolidation, reduce operational complexity, and lower management overhead. In addition to Pay per use, these virtualization enhancements include Instant Capacity (iCAP) and Temporary Instant Capacity (TiCAP).",
		"The Virtual Server Environment (VSE) for Integrity servers delivers the necessary resources to your most critical applications during peak times by creating virtual servers that automatically re-size based on pre-assigned service-level agreements.",
		"Your existing applications and data will be utilized even more quickly and efficiently because of the comprehensive support of Web services that OpenVMS provides.",
		"Simplified management tools for OpenVMS and HP Integrity servers allow you to implement commands and utilities across any part of your system to keep it running smoothly.",
		"With HP OpenVMS on HP Integrity servers and HP Integrity Essentials Global Workload Manager (gWLM), you can dynamically monitor and provision your installed CPUs to satisfy workload demands-and even the most exacting service-level agreements (SLAs).",
		"Enhanced virtualization management available with OpenVMS mean that you don't need to purchase additional CPUs for times of peak use. That, in turn, decreases data center space, power and cooling expenses, and hardware maintenance.",
		"OpenVMS is integrated into both HP Systems Insight Manager (HP SIM) and HP OpenView management software, providing your administrators with extensive knowledge of the entire computing environment.",
		"HP OpenVMS Base Operating Environment (BOE): an Internet-ready, feature-rich offering with leading price/performance.",
		"HP OpenVMS High Availability Operating Environment (HAOE): the highest levels of multi-system availability and workload management.",
		"HP Integrity servers and AlphaServer systems easily co-exist in the same environment because OpenVMS fully supports both hardware platforms in mixed-architecture clusters.",
		"Integrated with the OpenVMS environment, HP StorageWorks-the industry-leading portfolio of network storage solutions-further supports your converged infrastructure reliably, flexibly, and completely.",
		"More than 1,000 applications are currently available on OpenVMS on HP Integrity servers-and the numbers are continuously growing.",
		"HP offers a full range of streamlined and comprehensive training courses, including the HP Certified Professional Program, and the OpenVMS training curriculum.",
		"Many of the world's most successful businesses in the most competitive industries trust and depend on OpenVMS and HP Integrity servers every day-and so can you.",
		"With its combination of price/performance leadership, low TCO, scalability, high availability, and rock-solid security, OpenVMS is hard to beat. After all, that's what OpenVMS and Integrity servers have built their reputation on: exceeding your expectations.",
		"For more information about how HP OpenVMS on Integrity servers can enable your Adaptive Enterprise, please contact your local HP sales representative or authorized HP partner, or visit our Web site at: www.vendor.example/go/openvms",
		"The HP c-Class BladeSystem was designed from the ground up to deliver the future of scalable infrastructure design today; a clean slate design and significant leap forward.",
		"The HP BladeSystem c-Class portfolio takes advantage of the best technologies across HP and brings them together to fundamentally improve how customers buy, manage and use their computing resources.",
		"HP BladeSystem c-Class infrastructure offers flexibility and scalability, requires no compromise.",
		"HP BladeSystem c-Class is revolutionary; a breakthrough in blade architecture to meet the requirements of the next-generation datacenter.",
		"Did you know HP BladeSystem c7000 Enclosure Mid-plane Bandwidth is 5 Tb/s?",
		"HP BladeSystem goes beyond just Blade servers, by integrating server, storage, networking and power management into a single solution that can be managed as a unified environment.",
		"With Onboard Administrator enclosure management, iLO server management and HP Insight Control you can manage your servers and enclosures locally and remotely and take complete control regardless of the state of the server operating system.",
		"HP Insight Control (aka HP System Insight Manager) gives you the power to automate standard processes freeing up your valuable IT resource to deliver business improvements rather than IT maintenance.",
		"Going beyond just virtual servers, HP BladeSystem allows you to virtualize your network, your storage and your power infrastructure so that resources can be dynamically allocated based on server workloads.",
		"HP Insight Control gives you the power to migrate from an old server to a new HP BladeSystem server, move a virtual machine from one physical server to another or deploy a new operating system in minutes rather than hours or days.",
		"Did you know HP BladeSystem c7000 Enclosure has Flexible Interconnect Bays with data transfer rate of 20Gb/s on 8 Bays and 40Gb/s on 4 Bays?",
		"Did you know HP BladeSystem c7000 Enclosure has a LCD display for easy diagnosis?",
		"The HP BladeSystem c7000 Enclosure is designed to tackle the toughest problems facing today's IT infrastructures: cost, time, energy and change.",
		"The HP BladeSystem c7000 Enclosure includes flexibility, scalability and support for future technologies to help your business take full advantage of new things to come.",
		"HP delivers unmatched capabilities with the BL460c and BL480c server blades.",
		"HP BladeSystem offers investment protection without sacrificing innovation.",
		"It takes advantage of the best technologies across HP; innovations that make everything from NonStop servers to HP printers the best in the industry, and brings them together to fundamentally improve how customers buy, manage and use their computing resources.",
		"The benefits of HP BladeSystem c-Class are compelling: reduce acquisition costs by up to 41%, datacenter facilities costs by up to 60%, and initial system set-up time savings by 96%. And to top it off, datacenters will be able to achieve a 200 to one device to administrator ratio. We have already received customer validation that we made the right decision.",
		"The HP OpenVMS operating system has long been known as the 'gold standard' for disaster tolerance," +
		"and the industry has admired it for its well-documented high availability\u2014up to 100% application uptime\u2014security, and reliability.",
		"Over the years, OpenVMS has helped users avert business tragedies by protecting their critical operations and keeping their business processes up and running during disasters\u2014from localized errors to those with farthest-reaching implications.",
		"For companies that have long used OpenVMS, its availability on the Integrity server blade means they can continue to run their safe, powerful, and established OS and applications while gaining the advantages of the most advanced server technology available today.",
		"The combination of OpenVMS and Integrity server blades on BladeSystem creates synergistic value by melding all the benefits of the blade infrastructure with the added value of OpenVMS.",
		"Did you know OpenVMS cluster helps achieve up to 100% application availability by enabling interruption-free maintenance and upgrades\u2014even when new servers are being added to the cluster\u2014as well as by mitigating the risk of system failure?",
		"Scalable to full 96-node capability, an OpenVMS cluster functions as a single system, sharing everything\u2014yet still being able to address a failure in one node without adversely affecting any of the others or limiting the application\u2019s ability to function.",
		"Did you know OpenVMS data replication and protection capabilities are qualified for distances as great as 60,000 miles?",
		"Did you know OpenVMS was declared 'cool and unhackable' at the DefCon9 hacker convention?",
		"OpenVMS running on Integrity server blades in BladeSystem c-Class enclosures enables users to analyze current capacity utilization and adjust it appropriately to meet specific business needs and service-level agreements, such as reducing response times, increasing performance, and accelerating growth.",
		"Unlike many products that boast clustering capabilities today, OpenVMS goes beyond enabling failover from one node to another by allowing all the systems in a cluster to operate and actively process workloads.",
		"Did you know the HP BladeSystem c7000 enclosure can accommodate one to 16 blades of all kinds\u2014including storage, PC, and workstation as well as server blades\u2014across various models?",
		"Did you know 'HP BladeSystem c-Class Server Blades Win Readers\u2019 Choice Award,' Supercomputing Online, February 28,2007.",
		"An Integrity server blade running OpenVMS in a BladeSystem c-Class enclosure delivers a best-run IT infrastructure out of the box\u2014unifying server, storage, network, power, cooling, and management capabilities to create unlimited possibilities for IT and business.",
		"'I would recommend OpenVMS to all who are running business-critical applications, to all who need real disaster tolerance, and to all who need an application which is really available in the cluster. ... We don\u2019t need a lot of staff to manage our systems. We can easily manage all of our worldwide data centers from Frankfurt with only a few staff.' Alex Sample, Director, Head of Department Trading Operations, Example Exchange Group",
		"Celebrating its 30th anniversary, OpenVMS offers even greater business outcomes on HP Integrity servers and HP Integrity BladeSystem.",
		"Did you know applications on OpenVMS clusters are known to run for years without any applications interruption whatsoever\u2014even through scheduled maintenance, upgrades, and relocations of entire data centers?",
		"Did you know OpenVMS in disaster-tolerant configurations on HP Integrity servers can prevent even the briefest system interruptions?",
		"OpenVMS claims the lowest number of Computer Emergency Response Team (CERT) advisories of any general-purpose commercial operating system today, and it meets the strict mandatory technical security requirements of such demanding regulations as the Health Insurance Portability and Accountability Act (HIPAA).",
		"Simplified management tools for OpenVMS and HP Integrity servers allow you to implement commands and utilities across any part of your system to keep it running smoothly.",
		"Integrating OpenVMS and HP StorageWorks\u2014the industry-leading portfolio of network storage solutions\u2014supports your converged infrastructure reliably, flexibly, and completely.",
		"You can trust OpenVMS and HP Integrity servers to solidify your information infrastructure.",
		"OpenVMS remains the operating environment of choice for enterprises that require business continuity, scalability to millions of users, and the highest levels of security.",
		"Did you know you can increase your resource utilization with enhanced virtualization and utility pricing for OpenVMS?",
		"The HP Integrity BL870c server blade brings the superior reliability, availability and scalability of HP Integrity servers including support for HP's award winning HP-UX and OpenVMS operating environments to the BladeSystem c-Class.",
		"HP Integrity BL870c server blade enhances reliability making it an ideal platform to host your most demanding mission-critical applications.",
		"The HP Integrity BL870c server blade, like all HP Integrity servers, features the Intel Itanium\u00ae processors. These innovative processors incorporate advanced implementations of parallelism to address high-end application and demanding technical workloads.",
		"Did you know the HP Integrity BL870c server blade processors feature Cache Safe Technology that delivers mainframe class availability via virtually eliminating cache errors?",
		"The BL870c supports the innovative HP zx2 chip set bringing exceptional level of high availability to the CPU subsystem, memory subsystem, and I/O subsystem.",
		"The HP Virtual Server Environment (VSE) for HP Integrity servers helps you achieve a greater return on your IT investments and gives you flexible capacity by optimizing server resource utilization in real time based on business priorities.",
		"Did you know a single HP Integrity server running HP Integrity Virtual Machines can create multiple virtual servers or machines, each with its own 'guest' operating system instance with different operating system versions, applications and users?",
		"HP Integrity BL870c server blade is designed to work with and complement other servers in BladeSystem c-Class.",
		"Designed to support mission critical application demands, the HP Integrity BL870c server blade brings the industry leading reliability, availability and security found in all HP Integrity servers to HP BladeSystem c-Class.",
		"Did you know you can add as many as EIGHT HP BL480c server blades per enclosure?",
		"Did you know the maximum memory in HP BL480c server blade can be up to 48GB/12DIMMs?",
		"Did you know the maximum memory in HP BL870c server blade can be up to 96GB?",
		"Did you know there are 4 hot-plug internal storage drives on HP BL480c server?",
		"Did you know the BL870c offers four hot-plug SFF SAS disk drives?",
		"Did you know the HP BL480c server has RAID 0/1/5 controller with battery backed cache option?",
		"Did you know you can add as many as 16 NICs on HP BL480c server?",
		"Did you know the BL870c offers three mezzanine expansion slots to support a wide variety of I/O mezzanine cards simultaneously?",
		"Did you know the BL870c offers dual-core Itanium\u00ae processing capabilities, impressive memory expansion, and management tools that make it easy to deploy and maintain?",
		"Did you know the BL870c utilizes the shared communications infrastructure of c-Class including HP's innovative Virtual Connect technologies?",
		"Did you know you can take advantage of the three mezzanine expansion slots by adding Fibre Channel and Infiniband connectivity as well as support for additional GbE NIC expansion on the BL870c server blade?",
		"The HP Integrity BL870c server blade offers extensive high-availability features to enhance your data integrity, improve application availability, and reduce planned maintenance time.",
		"HP's Integrity Virtual Server Environment or VSE lets you create a pool of virtual servers within a BL870c server that can grow or shrink based on your business priorities by using industry-leading integration of intelligent control with partitioning, and high availability utilizing HP Serviceguard. Global Workload Manager (gWLM), an intelligent policy engine that automatically allocates resources among multiple workloads, is available with the BL870c.",
		"The superior floating point capabilities of the Itanium\u00ae utilized in the BL870c are ideal for high performance and technical computing requirements.",
		"BL870c is an ideal platform for replicated and distributed computing applications for industries such a retail, distribution as well as communications and financial services.",
		"Did you know BL870c is an ideal platform for replicated and distributed computing applications for industries such a retail, distribution as well as communications and financial services?",
		"BL870c is ideal for the database tier of multi-tiered enterprises applications such as SAP, and Oracle Enterprise Applications.",
		"BL870c and BladeSystem c-Class offers a powerful virtualization engine for application consolidation, especially in IT organizations utilizing HP-UX and OpenVMS operating environments.",
		"BL870c is ideal low-cost platform for utilization as a test and development platform for IT organizations utilizing HP-UX, OpenVMS, Integrity Windows or Integrity Linux on Integrity cell-based systems."
    };
    /**
     * Computed once when the instance is built. Field initializers run top to bottom, so blurbText
     * is already filled here. It is the exclusive upper bound passed to Random.nextInt, which
     * throws IllegalArgumentException if the bound is zero, so the array must never be empty.
     */
    private int	blurbLength = blurbText.length;
    
    /**
     * The servlet container builds servlets through this public no-argument constructor, so all
     * per-request setup is left to handleRequest.
     */
    public OpenVMSBlurbServlet() {
		super();
    }

    /** Returns a JSON response holding a randomly chosen fact. While the backing
     * bean's blurb index is 0 the first fact is returned and the index is set to 1.
     * 
     * @return String
     */
    public String blurbJSONResponse()
    {
    	// Index into blurbText of the fact to send; every branch below leaves it between 0 and
    	// blurbLength - 1, so the array read later cannot go out of bounds.
    	int	ssPointer;
        // The bean is found in handleRequest, and the random generator is also created there, so
        // this method expects handleRequest to have run first. A direct call on a new instance meets
        // a null generator.
        if (MyBackingBean != null) {
        	// The bean's blurb index is per-session state: 0 means this session has not been shown
        	// a fact yet, and any other value means it has.
        	if (MyBackingBean.getMyBlurbIndex() != 0) {
        		// Past the first request the index is drawn from 0 to blurbLength - 1, and 0 is
        		// bumped to 1, so the shown entry is one of indexes 1 to blurbLength - 1.
        		ssPointer = random.nextInt(blurbLength);
                // Draws of 0 and of 1 both land on entry 1, so that entry comes up twice as often
                // as the others. With n entries it has chance 2/n, and each of entries 2 to n - 1
                // has 1/n. For example, n = 100 gives entry 1 two percent and every other shown
                // entry one percent.
                if (ssPointer == 0) ssPointer++;
            } else {
            	// The first request of a session always shows entry 0 and draws no random number.
            	ssPointer = 0;
            	// Marks the session so that later calls take the random branch. Only 0 is tested,
            	// so any nonzero index stored in the bean elsewhere has the same effect.
            	MyBackingBean.setMyBlurbIndex(1);
            }
        } else {
        	// With no backing bean there is no first-request tracking, so index 0 can be drawn
        	// here too. The range is 0 to blurbLength - 1.
        	ssPointer = random.nextInt(blurbLength);
        }
    	
    	// The reply is built by plain string concatenation into a JSON object with two string
    	// members, responseId and bladesFact.
    	String ssResponse = new String();
    	ssResponse += "{"+ "\"responseId\": ";
    	ssResponse += "\"SST\",";
    	ssResponse += "\"bladesFact\": \"";
    	// The fact is inserted exactly as stored, with no escaping, so every entry must stay free
    	// of double quotes and backslashes for the reply to parse as JSON. The entries use single
    	// quotes for inner quotations.
    	ssResponse += blurbText[ssPointer];
    	// Example: for entry 0 the whole reply is {"responseId": "SST","bladesFact": "OpenVMS is
    	// the operating environment preferred by thousands of businesses ..."}, with the full fact
    	// text in place of the dots.
    	ssResponse += "\"}";
    	
    	// Returned to handleRequest, which writes it to the response body unchanged.
    	return ssResponse;
    }
    
	/**
	 * GET is handled exactly like POST. For a GET, getParameter reads ReqType from the query
	 * string.
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
		// All request handling goes through one locked method, so the shared fields are set and
		// read under the same lock.
		handleRequest(request, response);
	}
	
	/**
	 * POST takes the same path, so a form-encoded ReqType in the request body works as well as one
	 * in the URL.
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
		// Delegates to the same locked handler as GET, so both methods serve identical replies.
		handleRequest(request, response);
	}
	
	/**
	 * Synchronized on the servlet instance, so only one request at a time runs this method. That
	 * keeps the shared MyBackingBean and random fields tied to the current request while
	 * blurbJSONResponse reads them. As a result, all requests to this servlet are served one after
	 * another. getSession() with no argument creates a session if the request has none, and a new
	 * session carries no bean.
	 */
	protected synchronized void handleRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
		// Get the backing bean of this request's session. The session attribute name must match
		// the name under which the provisioning side stores its bean; without one the field is
		// null and a random fact is drawn.
		MyBackingBean = (OpenVMSProvisioningBean) 
			request.getSession().getAttribute("com.hp.GalteVo.OpenVMSBackingBean");

		// The random generator is made on the first request and kept for the ones after.
		if (random == null) {
			// Created under the method's lock, so two first requests arriving together cannot each
			// build their own generator. The runtime chooses the seed, so the sequence of facts
			// differs between runs.
			random = new Random();
		}
		
		// Now send back as part of the servlet response. The caller needs to know the
		// type of response that was sent back.
		response.setContentType("text/html"); 

		// The writer is taken before ReqType is checked. Even the early return below therefore
		// leaves a response with its content type set and an empty body.
		PrintWriter		out = response.getWriter();
		// Parameter names are case-sensitive, so a parameter spelled reqtype is not seen. The
		// value is null when the request carries no ReqType at all.
		String			reqType = request.getParameter("ReqType");
		// Stays null unless the request type asks for a blurb. That null is what gets printed for
		// a request type that does not match.
		String			jsonout = null;
		
		// No ReqType means no reply text: the method returns before printing, and the open writer
		// is left for the container to finish.
		if (reqType == null) {
			return;
		}
		// A substring test, not an equality test. Any ReqType that contains OpenVMSBlurb, such as
		// GetOpenVMSBlurb, selects the fact reply, and the match is case-sensitive. Other values
		// fall through with jsonout still null.
		if (reqType.indexOf("OpenVMSBlurb") != -1) {
			// This is the only point where blurbJSONResponse runs, and the bean and generator
			// fields were both set just above, which is the order it needs.
			jsonout =  blurbJSONResponse();
		}
		// PrintWriter.print given a null String writes the four characters null. A ReqType that
		// does not match therefore yields a body of null rather than an empty one.
		out.print(jsonout);
		// Closing the writer flushes the text to the client and ends the response body.
		out.close(); 
	}
}

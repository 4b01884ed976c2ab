/*
 * Exposes announcement management and hierarchy lookups over HTTP under /announcement, delegating
 * data work to AnnouncementService and PermissionService and turning their results into DTOs
 * through the mapper classes. Every handler follows the same path: open a StopWatch, run a static
 * Request check, call the services, map the result and print the timings. Handlers that act on one
 * announcement, or on the lookup chain region, circle, cluster, branch, category, channel, role,
 * first fetch a role string and pass it on or branch on it. The lookup handlers take parent ids
 * and return child entries. The ADMIN branch loads parent entities by id, and the SPOC branch asks
 * for projections keyed by user name and ids.
 */
package com.dortedex.announcement.service.api;

import static com.dortedex.announcement.service.api.utils.Request.verifyAnnouncementDelete;
import static com.dortedex.announcement.service.api.utils.Request.verifyAnnouncementDto;
import static com.dortedex.announcement.service.api.utils.Request.verifyAnnouncementGet;
import static com.dortedex.announcement.service.api.utils.Request.verifyAnnouncementPost;
import static com.dortedex.announcement.service.api.utils.Request.verifyIdList;
import static com.dortedex.announcement.service.api.utils.Request.verifyPageNumber;
import static com.dortedex.announcement.service.api.utils.Request.verifyPermission;
import static com.dortedex.announcement.service.api.utils.Request.verifySearch;

import com.dortedex.announcement.service.api.dto.AnnouncementDto;
import com.dortedex.announcement.service.api.dto.AnnouncementRequestDto;
import com.dortedex.announcement.service.api.dto.AnnouncementResponseDto;
import com.dortedex.announcement.service.api.dto.CommonDto;
import com.dortedex.announcement.service.api.dto.PermissionRequestDto;
import com.dortedex.announcement.service.api.dto.mapper.AnnouncementMapper;
import com.dortedex.announcement.service.api.dto.mapper.BranchMapper;
import com.dortedex.announcement.service.api.dto.mapper.CategoryMapper;
import com.dortedex.announcement.service.api.dto.mapper.ChannelMapper;
import com.dortedex.announcement.service.api.dto.mapper.CircleMapper;
import com.dortedex.announcement.service.api.dto.mapper.ClusterMapper;
import com.dortedex.announcement.service.api.dto.mapper.RegionMapper;
import com.dortedex.announcement.service.api.dto.mapper.RoleMapper;
import com.dortedex.announcement.service.api.impl.AnnouncementService;
import com.dortedex.announcement.service.api.impl.PermissionService;
import com.dortedex.announcement.service.api.utils.AnnouncementMetaData;
import com.dortedex.announcement.service.api.utils.ApiResponse;
import com.dortedex.announcement.service.api.utils.Header;
import com.dortedex.announcement.service.api.utils.Request;
import com.dortedex.announcement.service.api.utils.Role;
import com.dortedex.announcement.service.api.utils.StopWatch;
import com.dortedex.announcement.service.entity.Announcement;
import com.dortedex.announcement.service.entity.Branch;
import com.dortedex.announcement.service.entity.Category;
import com.dortedex.announcement.service.entity.Channel;
import com.dortedex.announcement.service.entity.Circle;
import com.dortedex.announcement.service.entity.Cluster;
import com.dortedex.announcement.service.entity.Region;
import com.dortedex.announcement.service.projection.GenericProjection;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Spring registers this as a REST controller, so every handler's return value is written straight
 * to the response body, and all paths below are relative to /announcement.
 */
@RestController
@RequestMapping("/announcement")
@Api(tags = "Announcement APIs", description = "API's of Announcement management")
public class AnnouncementApi {

	/**
	 * Field-injected, so it is set only after the constructor has run. The constructor must not
	 * touch it.
	 */
	@Autowired
	private AnnouncementService announcementService;

	/**
	 * Supplies every hierarchy lookup. Like announcementService, it is field-injected after
	 * construction.
	 */
	@Autowired
	private PermissionService permissionService;

	/**
	 * The SpEL expression reads the allowed_document_types property and splits it on commas, so
	 * "pdf,docx" becomes ["pdf", "docx"]. split does not trim, so "pdf, docx" yields " docx" with
	 * a leading space. Startup fails if the property is absent, because the placeholder has no
	 * default.
	 */
	public AnnouncementApi(@Value("#{'${allowed_document_types}'.split(',')}") List<String> allowedDocumentTypes) {
		// The list goes into a static field of Request, so it is shared JVM-wide rather than held
		// per controller instance. Constructing a second controller would overwrite it.
		Request.allowedDocumentTypes = allowedDocumentTypes;
	}

	/**
	 * Returns one page of announcements for the user named in the auth header. The page number
	 * comes from the required pageno query parameter, so a request without it is rejected by
	 * Spring before this method runs.
	 */
	@GetMapping
	@ApiOperation(value = "Get paginated Announcements", response = ApiResponse.getAllAnnouncements.class, responseContainer = "list", code = 200)
	public ResponseEntity<List<AnnouncementDto>> getAllAnnouncements(@RequestHeader(Header.AUTH_USER_NAME) String userName,
			@RequestParam("pageno") int pageNo) {

		// Each handler builds its own StopWatch and opens and closes named phases in pairs. An
		// exception thrown between start and prettyPrint ends the method before the timings are
		// printed.
		final StopWatch stopWatch = StopWatch.newStopWatch(String.format("getting all Announcements(%d)", pageNo));
		stopWatch.start("verify getAllAnnouncements");

		// The page number is checked before any service call, so an invalid page never reaches the
		// data layer.
		verifyPageNumber(pageNo);

		stopWatch.stop();
		stopWatch.start("service call getAnnouncements");

		// Both the user name and the page go to the service, which decides which announcements
		// this user gets.
		List<Announcement> announcements = announcementService.getAnnouncements(userName, pageNo);

		stopWatch.stop();
		stopWatch.prettyPrint();

		// The whole list is mapped in one call. An empty service result gives an empty JSON array
		// with status 200.
		return new ResponseEntity<>(AnnouncementMapper.toAnnouncementDto(announcements), HttpStatus.OK);
	}

	/**
	 * The id comes from the path and binds to a Long. A non-numeric segment fails binding before
	 * the method body runs.
	 */
	@GetMapping("/{announcementid}")
	@ApiOperation(value = "Get specific Announcement with its mappings for given Id", response = ApiResponse.getAnnouncement.class, code = 200)
	public ResponseEntity<AnnouncementDto> getAnnouncement(@RequestHeader(Header.AUTH_USER_NAME) String userName,
			@PathVariable("announcementid") Long announcementId) {

		final StopWatch stopWatch = StopWatch.newStopWatch(String.format("getting announcement(%d)", announcementId));

		stopWatch.start("service call getUserRole");

		// The role is looked up first because the verify step below needs it together with the
		// user name and id.
		String role = announcementService.getUserRole(userName);

		stopWatch.stop();

		stopWatch.start("verify getAnnouncement");

		// The check receives the service itself, so it can query announcement data while deciding
		// whether this user and role may read this id. It runs before the full fetch.
		verifyAnnouncementGet(announcementService, role, userName, announcementId);

		stopWatch.stop();

		stopWatch.start("service call getAnnouncement");

		// The result carries metadata beyond the entity, including a role that decides the DTO
		// shape below.
		AnnouncementMetaData announcement = announcementService.getAnnouncement(announcementId);

		stopWatch.stop();

		// The branch uses the role stored in the returned metadata, not the caller's role fetched
		// above. An ADMIN value gets the full DTO, and any other value gets the SPOC form.
		AnnouncementDto response = announcement.getRole().equals(Role.ADMIN)
				? AnnouncementMapper.toAnnouncementDto(announcement)
				: AnnouncementMapper.toAnnouncementDtoForSpoc(announcement);

		stopWatch.prettyPrint();

		return new ResponseEntity<AnnouncementDto>(response, HttpStatus.OK);
	}

	@PostMapping
	@ApiOperation(value = "Create Announcement", response = AnnouncementResponseDto.class, code = 201)
	public ResponseEntity<AnnouncementResponseDto> saveAnnouncement(@RequestHeader(Header.AUTH_USER_NAME) String userName, @ModelAttribute AnnouncementRequestDto request) {

		final StopWatch stopWatch = StopWatch.newStopWatch(String.format("saving announcement"));

		stopWatch.start("verify saveAnnouncement");

		// Validation happens before mapping, so the mapper only ever sees a request that passed
		// this check. The string is the message tied to a failed check.
		verifyAnnouncementDto(request, "Invalid POST request");

		stopWatch.stop();
		stopWatch.start("AnnouncementMapper");

		// Mapping without an id produces a new entity, unlike the update handler, which passes the
		// path id.
		Announcement announcement = AnnouncementMapper.toAnnouncement(request);

		stopWatch.stop();
		stopWatch.start("service call saveAnnouncement");

		// The uploaded document travels beside the entity rather than inside it, and the user name
		// goes along as the acting user.
		announcementService.saveAnnouncement(announcement,request.getDocument(),userName);

		stopWatch.stop();
		stopWatch.prettyPrint();

		// The response is mapped from the same Announcement instance after the service call. Any
		// change the service makes to that object during the save shows up in the returned DTO.
		return new ResponseEntity<AnnouncementResponseDto>(AnnouncementMapper.toAnnouncementResponseDto(announcement),
				HttpStatus.CREATED);
	}

	/**
	 * Updates an existing announcement through a POST on the id path, answering 200 instead of
	 * 201.
	 */
	@PostMapping("/{announcementid}")
	@ApiOperation(value = "Update Announcement", response = AnnouncementResponseDto.class, code = 200)
	public ResponseEntity<AnnouncementResponseDto> updateAnnouncement(@RequestHeader(Header.AUTH_USER_NAME) String userName,
			@ModelAttribute AnnouncementRequestDto request, @PathVariable("announcementid") Long announcementId) {

		final StopWatch stopWatch = StopWatch.newStopWatch(String.format("updating announcement"));

		stopWatch.start("service call getUserRole");

		// As with get and delete, the role is fetched before verification because
		// verifyAnnouncementPost needs it.
		String role = announcementService.getUserRole(userName);

		stopWatch.stop();

		stopWatch.start("verify updateAnnouncement");

		// One call checks the request body, the caller's role and user name, and the target id. If
		// it throws, nothing is mapped or written.
		verifyAnnouncementPost(announcementService, request, role, userName, announcementId);

		stopWatch.stop();
		stopWatch.start("AnnouncementMapper");

		// The path id is handed to the mapper, so the path, not any field in the form, names the
		// announcement being updated.
		Announcement announcement = AnnouncementMapper.toAnnouncement(request, announcementId);

		stopWatch.stop();
		stopWatch.start("service call updateAnnouncement");

		// The document is passed separately, as on create, along with the acting user name.
		announcementService.updateAnnouncement(announcement,request.getDocument(),userName);

		stopWatch.stop();
		stopWatch.prettyPrint();

		return new ResponseEntity<AnnouncementResponseDto>(AnnouncementMapper.toAnnouncementResponseDto(announcement),
				HttpStatus.OK);
	}

	/**
	 * Deletes one announcement. Success returns 204 with an empty body.
	 */
	@DeleteMapping("/{announcementid}")
	@ApiOperation(value = "Delete Announcement", code = 204)
	public ResponseEntity<String> deleteAnnouncement(@RequestHeader(Header.AUTH_USER_NAME) String userName,
			@PathVariable("announcementid") Long announcementId) {

		final StopWatch stopWatch = StopWatch.newStopWatch(String.format("deleting announcement(%d)", announcementId));

		stopWatch.start("service call getUserRole");

		String role = announcementService.getUserRole(userName);

		stopWatch.stop();

		stopWatch.start("verify deleteAnnouncement");

		// The role and user are checked against the target id before the delete call.
		verifyAnnouncementDelete(announcementService, role, userName, announcementId);

		stopWatch.stop();
		stopWatch.start("service call deleteAnnouncment");

		// The user name is passed to the delete, so the service knows who performed it.
		announcementService.deleteAnnouncement(announcementId,userName);

		stopWatch.stop();
		stopWatch.prettyPrint();

		// The String type parameter is only there for the signature; the body is always empty
		// here.
		return new ResponseEntity<String>(HttpStatus.NO_CONTENT);
	}

	/**
	 * Lists regions for the header user, the top level of the chain. There is no separate
	 * validation step and no role branch: the service decides using only the user name.
	 */
	@GetMapping("/region")
	@ApiOperation(value = "Get Regions", response = CommonDto.class, responseContainer = "list", code = 200)
	public ResponseEntity<List<CommonDto>> getRegions(@RequestHeader(Header.AUTH_USER_NAME) String userName) {

		final StopWatch stopWatch = StopWatch.newStopWatch(String.format("getting regions(%s)", userName));
		stopWatch.start("service call getRegions");

		// The user name is the only input, so which regions come back depends entirely on the
		// service.
		List<Region> regions = permissionService.getRegions(userName);

		stopWatch.stop();
		stopWatch.prettyPrint();

		return new ResponseEntity<List<CommonDto>>(RegionMapper.toRegionDto(regions), HttpStatus.OK);
	}

	/**
	 * Returns circles for the regions whose ids are in the JSON array body, for example [1, 2].
	 * POST is used so the id list can travel in the body.
	 */
	@PostMapping(path = "/circle")
	@ApiOperation(value = "Get circles for given region ids", response = CommonDto.class, responseContainer = "list", code = 200)
	public ResponseEntity<List<CommonDto>> getCircle(@RequestHeader(Header.AUTH_USER_NAME) String userName,
			@RequestBody List<Long> regionId) {

		final StopWatch stopWatch = StopWatch.newStopWatch(String.format("Getting Circle"));

		stopWatch.start(String.format("verify getCircle"));
		// The id list is checked before the role lookup, so a rejected list costs no database
		// call.
		verifyIdList(regionId);
		stopWatch.stop();
		stopWatch.start("service call getUserRole");

		// The role is compared with plain equals below, so it must be non-null and must match the
		// Role constants exactly, including case.
		String role = announcementService.getUserRole(userName);

		stopWatch.stop();

		// Starts as an empty list, so a role that is neither ADMIN nor SPOC falls through both
		// branches and gets an empty array with status 200.
		List<CommonDto> response = new ArrayList<>();
		// For ADMIN, the parent regions are loaded by id and CircleMapper builds the circle
		// entries from those Region entities.
		if (role.equals(Role.ADMIN)) {
			stopWatch.start("service call getRegionsById");
			// Only the id list is used here, with no user filter.
			List<Region> regions = permissionService.getRegionsById(regionId);
			stopWatch.stop();
			stopWatch.start("CircleMapper");
			response = CircleMapper.toCircleDto(regions);
			stopWatch.stop();
		} else if (role.equals(Role.SPOC)) {
			stopWatch.start("service call getCirclesForSpoc");
			// For SPOC, the user name goes into the query together with the ids, and the result
			// comes back as generic projections rather than entities.
			List<GenericProjection> genericProjection = permissionService.getCirclesForSpoc(userName, regionId);
			stopWatch.stop();
			stopWatch.start("AnnouncementMapper");
			// Every SPOC branch in this class uses this same projection-to-CommonDto mapping,
			// whatever level of the chain it serves.
			response = AnnouncementMapper.toCommonDtoForSpoc(genericProjection);
			stopWatch.stop();
		}

		// The timings are printed after whichever branch ran. If no branch ran, only the verify
		// and role phases are printed.
		stopWatch.prettyPrint();

		// The response is a flat list of CommonDto, the same shape for both roles.
		return new ResponseEntity<List<CommonDto>>(response, HttpStatus.OK);
	}

	/**
	 * Same flow as getCircle, one level down: circle ids in the body, cluster entries out.
	 */
	@PostMapping(path = "/cluster")
	@ApiOperation(value = "Get Clusters for given circle ids", response = CommonDto.class, responseContainer = "list", code = 200)
	public ResponseEntity<List<CommonDto>> getCluster(@RequestHeader(Header.AUTH_USER_NAME) String userName,
			@RequestBody List<Long> circleId) {

		final StopWatch stopWatch = StopWatch.newStopWatch(String.format("Getting Cluster"));

		stopWatch.start(String.format("verify getCluster"));
		// The same list check is used at every level, so an id list acceptable here is acceptable
		// at each other level.
		verifyIdList(circleId);
		stopWatch.stop();
		stopWatch.start("service call getUserRole");

		String role = announcementService.getUserRole(userName);

		stopWatch.stop();
		// Empty by default, so an unrecognised role gets an empty list rather than an error.
		List<CommonDto> response = new ArrayList<>();
		// For ADMIN, the parent Circle entities are loaded by id and the cluster entries are
		// derived from them.
		if (role.equals(Role.ADMIN)) {
			stopWatch.start("service call getCirclesById");
			// These are the circles named by the body ids, not the clusters being returned.
			List<Circle> circles = permissionService.getCirclesById(circleId);
			stopWatch.stop();
			stopWatch.start("ClusterMapper");
			response = ClusterMapper.toClusterDto(circles);
			stopWatch.stop();
		} else if (role.equals(Role.SPOC)) {
			stopWatch.start("service call getClustersForSpoc");
			// For SPOC, the query takes both the user name and the circle ids.
			List<GenericProjection> genericProjection = permissionService.getClustersForSpoc(userName, circleId);
			stopWatch.stop();
			stopWatch.start("AnnouncementMapper");
			response = AnnouncementMapper.toCommonDtoForSpoc(genericProjection);
			stopWatch.stop();
		}

		stopWatch.prettyPrint();

		// The same response shape and status are used in every branch.
		return new ResponseEntity<List<CommonDto>>(response, HttpStatus.OK);
	}

	/**
	 * Third level: cluster ids in, branch entries out, with the same validation, role lookup and
	 * two-way branch.
	 */
	@PostMapping(path = "/branch")
	@ApiOperation(value = "Get Branches for given cluster ids", response = CommonDto.class, responseContainer = "list", code = 200)
	public ResponseEntity<List<CommonDto>> getBranch(@RequestHeader(Header.AUTH_USER_NAME) String userName,
			@RequestBody List<Long> clusterId) {

		final StopWatch stopWatch = StopWatch.newStopWatch(String.format("Getting Branch"));
		stopWatch.start(String.format("verify getBranch"));

		// Validation comes first here too, ahead of the role lookup.
		verifyIdList(clusterId);

		stopWatch.stop();
		stopWatch.start("service call getUserRole");

		String role = announcementService.getUserRole(userName);

		stopWatch.stop();
		List<CommonDto> response = new ArrayList<>();
		// For ADMIN, the answer depends only on the given cluster ids.
		if (role.equals(Role.ADMIN)) {
			stopWatch.start("service call getClustersById");
			// Cluster entities are loaded by id, and BranchMapper then builds the branch entries
			// from them.
			List<Cluster> clusters = permissionService.getClustersById(clusterId);
			stopWatch.stop();
			stopWatch.start("BranchMapper");
			response = BranchMapper.toBranchDto(clusters);
			stopWatch.stop();
		} else if (role.equals(Role.SPOC)) {
			stopWatch.start("service call getBranchesForSpoc");
			// For SPOC, the user name narrows the query alongside the cluster ids.
			List<GenericProjection> genericProjection = permissionService.getBranchesForSpoc(userName, clusterId);
			stopWatch.stop();
			stopWatch.start("AnnouncementMapper");
			response = AnnouncementMapper.toCommonDtoForSpoc(genericProjection);
			stopWatch.stop();
		}
		// Timings are printed once, after the chosen branch has finished.
		stopWatch.prettyPrint();

		return new ResponseEntity<List<CommonDto>>(response, HttpStatus.OK);
	}

	/**
	 * Fourth level: branch ids in, category entries out.
	 */
	@PostMapping(path = "/category")
	@ApiOperation(value = "Get categories for given branch ids", response = CommonDto.class, responseContainer = "list", code = 200)
	public ResponseEntity<List<CommonDto>> getCategory(@RequestHeader(Header.AUTH_USER_NAME) String userName,
			@RequestBody List<Long> branchId) {

		final StopWatch stopWatch = StopWatch.newStopWatch(String.format("Getting Category"));
		stopWatch.start(String.format("verify getCategory"));

		// The branch id list is checked before anything else runs.
		verifyIdList(branchId);

		stopWatch.stop();
		stopWatch.start("service call getUserRole");

		String role = announcementService.getUserRole(userName);

		stopWatch.stop();

		List<CommonDto> response = new ArrayList<>();
		// For ADMIN, Branch entities are loaded by id and CategoryMapper derives the category
		// entries from them.
		if (role.equals(Role.ADMIN)) {
			stopWatch.start("service call getBranchesById");
			List<Branch> branches = permissionService.getBranchesById(branchId);
			stopWatch.stop();
			stopWatch.start("CategoryMapper");
			response = CategoryMapper.toCategoryDto(branches);
			stopWatch.stop();
		} else if (role.equals(Role.SPOC)) {
			stopWatch.start("service call getCategoriesForSpoc");
			// For SPOC, projections are fetched with the user name and branch ids and then mapped
			// like every other SPOC result.
			List<GenericProjection> genericProjection = permissionService.getCategoriesForSpoc(userName, branchId);
			stopWatch.stop();
			stopWatch.start("AnnouncementMapper");
			response = AnnouncementMapper.toCommonDtoForSpoc(genericProjection);
			stopWatch.stop();
		}
		stopWatch.prettyPrint();

		return new ResponseEntity<List<CommonDto>>(response, HttpStatus.OK);
	}

	/**
	 * Fifth level: category ids in, channel entries out.
	 */
	@PostMapping(path = "/channel")
	@ApiOperation(value = "Get channels for given category ids", response = CommonDto.class, responseContainer = "list", code = 200)
	public ResponseEntity<List<CommonDto>> getChannel(@RequestHeader(Header.AUTH_USER_NAME) String userName,
			@RequestBody List<Long> categoryId) {

		final StopWatch stopWatch = StopWatch.newStopWatch(String.format("Getting Channel"));
		stopWatch.start(String.format("verify getChannel"));

		// As at each level, the list check comes before the role lookup.
		verifyIdList(categoryId);

		stopWatch.stop();
		stopWatch.start("service call getUserRole");

		String role = announcementService.getUserRole(userName);

		stopWatch.stop();
		// The empty default again covers any role other than ADMIN or SPOC.
		List<CommonDto> response = new ArrayList<>();

		if (role.equals(Role.ADMIN)) {
			stopWatch.start("service call getCategoriesById");
			// For ADMIN, Category entities are loaded by id, and ChannelMapper then builds the
			// channel list from them.
			List<Category> categories = permissionService.getCategoriesById(categoryId);
			stopWatch.stop();
			stopWatch.start("ChannelMapper");
			response = ChannelMapper.toChannelDto(categories);
			stopWatch.stop();
		} else if (role.equals(Role.SPOC)) {
			stopWatch.start("service call getChannelsForSpoc");
			// For SPOC, the query uses the user name and category ids.
			List<GenericProjection> genericProjection = permissionService.getChannelsForSpoc(userName, categoryId);
			stopWatch.stop();
			stopWatch.start("AnnouncementMapper");
			response = AnnouncementMapper.toCommonDtoForSpoc(genericProjection);
			stopWatch.stop();
		}

		stopWatch.prettyPrint();

		return new ResponseEntity<List<CommonDto>>(response, HttpStatus.OK);
	}

	/**
	 * Last level of the chain: channel ids in, role entries out. The handler's name matches the
	 * service's getUserRole, but here it returns the list of roles under the given channels.
	 */
	@PostMapping(path = "/role")
	@ApiOperation(value = "Get roles for given channel ids", response = CommonDto.class, responseContainer = "list", code = 200)
	public ResponseEntity<List<CommonDto>> getRole(@RequestHeader(Header.AUTH_USER_NAME) String userName,
			@RequestBody List<Long> channelId) {

		final StopWatch stopWatch = StopWatch.newStopWatch(String.format("Getting Role"));
		stopWatch.start(String.format("verify getRole"));

		// The channel id list is checked first, as at the other levels.
		verifyIdList(channelId);

		stopWatch.stop();
		stopWatch.start("service call getUserRole");

		String role = announcementService.getUserRole(userName);

		stopWatch.stop();
		List<CommonDto> response = new ArrayList<>();
		// For ADMIN, Channel entities are loaded by id and RoleMapper derives the role entries
		// from them.
		if (role.equals(Role.ADMIN)) {
			stopWatch.start("service call getChannelsById");
			// Only the ids matter for ADMIN; the user name is not passed.
			List<Channel> channels = permissionService.getChannelsById(channelId);
			stopWatch.stop();
			stopWatch.start("RoleMapper");
			response = RoleMapper.toRoleDto(channels);
			stopWatch.stop();
		} else if (role.equals(Role.SPOC)) {
			stopWatch.start("service call getChannelsForSpoc");
			// For SPOC, the result comes from getRolesForSpoc, queried with the user name and
			// channel ids.
			List<GenericProjection> genericProjection = permissionService.getRolesForSpoc(userName, channelId);
			stopWatch.stop();
			stopWatch.start("AnnouncementMapper");
			response = AnnouncementMapper.toCommonDtoForSpoc(genericProjection);
			stopWatch.stop();
		}
		stopWatch.prettyPrint();

		return new ResponseEntity<List<CommonDto>>(response, HttpStatus.OK);
	}

	/**
	 * Searches announcements page by page. The search term is a path segment, so it is URL-decoded
	 * by Spring before it arrives here.
	 */
	@GetMapping("/search/{searchterm}")
	@ApiOperation(value = "Get paginated Announcements according to page number and search term", response = ApiResponse.getAllAnnouncements.class, responseContainer = "list", code = 200)
	public ResponseEntity<List<AnnouncementDto>> search(@RequestHeader(Header.AUTH_USER_NAME) String userName,
			@RequestParam("pageno") int pageNo, @PathVariable("searchterm") String searchTerm) {

		// The search term appears in the timing label, so it is printed along with the timings.
		final StopWatch stopWatch = StopWatch.newStopWatch(String.format("Searching Announcement(%s)", searchTerm));
		stopWatch.start("verify search");

		// The page number and the term are checked together before the service runs the search.
		verifySearch(pageNo, searchTerm);

		stopWatch.stop();
		stopWatch.start("service call searchAnnouncements");

		// The service receives the user, page and term, so the results are scoped to that user as
		// getAllAnnouncements is.
		List<Announcement> announcements = announcementService.searchAnnouncements(userName, pageNo, searchTerm);

		stopWatch.stop();
		stopWatch.prettyPrint();

		// Uses the same list mapping as getAllAnnouncements, so both endpoints return the same DTO
		// shape.
		return new ResponseEntity<List<AnnouncementDto>>(AnnouncementMapper.toAnnouncementDto(announcements),
				HttpStatus.OK);
	}

	/**
	 * A variant of getCircle for editing: there is no auth header, and the body carries both the
	 * region ids and a createdBy user, whose role and scope drive the lookup instead of the
	 * caller's.
	 */
	@PostMapping(path = "/permission/circle")
	@ApiOperation(value = "Get circles for given region ids and creatd by", response = CommonDto.class, responseContainer = "list", code = 200)
	public ResponseEntity<List<CommonDto>> getCircleForEdit(@RequestBody PermissionRequestDto request) {

		final StopWatch stopWatch = StopWatch.newStopWatch(String.format("Getting CircleForEdit"));
		stopWatch.start(String.format("verify getCircleForEdit"));

		// The whole request, ids and createdBy together, is checked, with access to announcement
		// data, before any field is read below.
		verifyPermission(request, announcementService);

		stopWatch.stop();

		// The ids and createdBy are read only after verification, so they come from a request that
		// passed the check.
		List<Long> regionId = request.getIds();
		String createdBy = request.getCreatedBy();

		stopWatch.start("service call getUserRole");

		// The role is that of createdBy, not of whoever sent the request, so the answer matches
		// what that user would see.
		String role = announcementService.getUserRole(createdBy);

		stopWatch.stop();
		List<CommonDto> response = new ArrayList<>();

		// The same ADMIN and SPOC split as getCircle, and the same empty default for any other
		// role.
		if (role.equals(Role.ADMIN)) {
			stopWatch.start("service call getRegionsById");
			List<Region> regions = permissionService.getRegionsById(regionId);
			stopWatch.stop();
			stopWatch.start("CircleMapper");
			response = CircleMapper.toCircleDto(regions);
			stopWatch.stop();
		} else if (role.equals(Role.SPOC)) {
			stopWatch.start("service call getCirclesForSpoc");
			// The SPOC query is keyed on createdBy, mirroring getCircle's use of the header user.
			List<GenericProjection> genericProjection = permissionService.getCirclesForSpoc(createdBy, regionId);
			stopWatch.stop();
			stopWatch.start("AnnouncementMapper");
			response = AnnouncementMapper.toCommonDtoForSpoc(genericProjection);
			stopWatch.stop();
		}

		stopWatch.prettyPrint();

		// The response has the same shape as getCircle's, so the same client code can read either
		// one.
		return new ResponseEntity<List<CommonDto>>(response, HttpStatus.OK);
	}

	/**
	 * The edit-form counterpart of getCluster: circle ids and createdBy come in the body, and
	 * createdBy's role picks the branch.
	 */
	@PostMapping(path = "/permission/cluster")
	@ApiOperation(value = "Get cluster for given circle ids and creatd by", response = CommonDto.class, responseContainer = "list", code = 200)
	public ResponseEntity<List<CommonDto>> getClusterForEdit(@RequestBody PermissionRequestDto request) {

		final StopWatch stopWatch = StopWatch.newStopWatch(String.format("Getting ClusterForEdit"));
		stopWatch.start(String.format("verify getClusterForEdit"));

		// The body is checked as a whole before its ids and createdBy are used.
		verifyPermission(request, announcementService);

		stopWatch.stop();

		List<Long> circleId = request.getIds();
		String createdBy = request.getCreatedBy();

		stopWatch.start("service call getUserRole");

		// The role is looked up for createdBy, so the result reflects that user's access.
		String role = announcementService.getUserRole(createdBy);

		stopWatch.stop();
		List<CommonDto> response = new ArrayList<>();

		if (role.equals(Role.ADMIN)) {
			stopWatch.start("service call getCirclesById");
			List<Circle> circles = permissionService.getCirclesById(circleId);
			stopWatch.stop();
			stopWatch.start("ClusterMapper");
			response = ClusterMapper.toClusterDto(circles);
			stopWatch.stop();
		} else if (role.equals(Role.SPOC)) {
			stopWatch.start("service call getClustersForSpoc");
			// For SPOC, clusters are queried with createdBy and the circle ids.
			List<GenericProjection> genericProjection = permissionService.getClustersForSpoc(createdBy, circleId);
			stopWatch.stop();
			stopWatch.start("AnnouncementMapper");
			response = AnnouncementMapper.toCommonDtoForSpoc(genericProjection);
			stopWatch.stop();
		}
		stopWatch.prettyPrint();

		return new ResponseEntity<List<CommonDto>>(response, HttpStatus.OK);
	}

	/**
	 * The edit-form counterpart of getBranch: cluster ids and createdBy come in the body.
	 */
	@PostMapping(path = "/permission/branch")
	@ApiOperation(value = "Get branch for given cluster ids and creatd by", response = CommonDto.class, responseContainer = "list", code = 200)
	public ResponseEntity<List<CommonDto>> getBranchForEdit(@RequestBody PermissionRequestDto request) {

		final StopWatch stopWatch = StopWatch.newStopWatch(String.format("Getting BranchForEdit"));
		stopWatch.start(String.format("verify getBranchForEdit"));

		// The same request check as the other permission endpoints, run before any field is read.
		verifyPermission(request, announcementService);

		stopWatch.stop();
		List<Long> clusterId = request.getIds();
		String createdBy = request.getCreatedBy();

		stopWatch.start("service call getUserRole");

		// The role belongs to createdBy; no header user is involved in this endpoint.
		String role = announcementService.getUserRole(createdBy);

		stopWatch.stop();
		List<CommonDto> response = new ArrayList<>();
		if (role.equals(Role.ADMIN)) {
			stopWatch.start("service call getClustersById");
			List<Cluster> clusters = permissionService.getClustersById(clusterId);
			stopWatch.stop();
			stopWatch.start("BranchMapper");
			response = BranchMapper.toBranchDto(clusters);
			stopWatch.stop();
		} else if (role.equals(Role.SPOC)) {
			stopWatch.start("service call getBranchesForSpoc");
			// For SPOC, branches are queried with createdBy and the cluster ids.
			List<GenericProjection> genericProjection = permissionService.getBranchesForSpoc(createdBy, clusterId);
			stopWatch.stop();
			stopWatch.start("AnnouncementMapper");
			response = AnnouncementMapper.toCommonDtoForSpoc(genericProjection);
			stopWatch.stop();
		}
		stopWatch.prettyPrint();

		return new ResponseEntity<List<CommonDto>>(response, HttpStatus.OK);
	}

	/**
	 * The edit-form counterpart of getCategory: branch ids and createdBy come in the body.
	 */
	@PostMapping(path = "/permission/category")
	@ApiOperation(value = "Get category for given branch ids and created by", response = CommonDto.class, responseContainer = "list", code = 200)
	public ResponseEntity<List<CommonDto>> getCategoryForEdit(@RequestBody PermissionRequestDto request) {

		final StopWatch stopWatch = StopWatch.newStopWatch(String.format("Getting CategoryForEdit"));
		stopWatch.start(String.format("verify getCategoryForEdit"));

		// The request is verified first, as in every permission handler.
		verifyPermission(request, announcementService);

		stopWatch.stop();

		List<Long> branchId = request.getIds();
		String createdBy = request.getCreatedBy();

		stopWatch.start("service call getUserRole");

		// createdBy's role decides between the entity-based and projection-based lookups.
		String role = announcementService.getUserRole(createdBy);

		stopWatch.stop();

		List<CommonDto> response = new ArrayList<>();
		if (role.equals(Role.ADMIN)) {
			stopWatch.start("service call getBranchesById");
			List<Branch> branches = permissionService.getBranchesById(branchId);
			stopWatch.stop();
			stopWatch.start("CategoryMapper");
			response = CategoryMapper.toCategoryDto(branches);
			stopWatch.stop();
		} else if (role.equals(Role.SPOC)) {
			stopWatch.start("service call getCategoriesForSpoc");
			// For SPOC, categories are queried with createdBy and the branch ids.
			List<GenericProjection> genericProjection = permissionService.getCategoriesForSpoc(createdBy, branchId);
			stopWatch.stop();
			stopWatch.start("AnnouncementMapper");
			response = AnnouncementMapper.toCommonDtoForSpoc(genericProjection);
			stopWatch.stop();
		}

		stopWatch.prettyPrint();

		return new ResponseEntity<List<CommonDto>>(response, HttpStatus.OK);
	}

	/**
	 * The edit-form counterpart of getChannel: category ids and createdBy come in the body.
	 */
	@PostMapping(path = "/permission/channel")
	@ApiOperation(value = "Get channel for given category ids and created by", response = CommonDto.class, responseContainer = "list", code = 200)
	public ResponseEntity<List<CommonDto>> getChannelForEdit(@RequestBody PermissionRequestDto request) {

		final StopWatch stopWatch = StopWatch.newStopWatch(String.format("Getting ChannelForEdit"));
		stopWatch.start(String.format("verify getChannelForEdit"));

		// The body must pass this check before its ids are used.
		verifyPermission(request, announcementService);

		stopWatch.stop();
		List<Long> categoryId = request.getIds();
		String createdBy = request.getCreatedBy();

		stopWatch.start("service call getUserRole");

		// The lookup runs under createdBy's role, whatever the sender's role is.
		String role = announcementService.getUserRole(createdBy);

		stopWatch.stop();
		List<CommonDto> response = new ArrayList<>();

		if (role.equals(Role.ADMIN)) {
			stopWatch.start("service call getCategoriesById");
			List<Category> categories = permissionService.getCategoriesById(categoryId);
			stopWatch.stop();
			stopWatch.start("ChannelMapper");
			response = ChannelMapper.toChannelDto(categories);
			stopWatch.stop();
		} else if (role.equals(Role.SPOC)) {
			stopWatch.start("service call getChannelsForSpoc");
			// For SPOC, channels are queried with createdBy and the category ids.
			List<GenericProjection> genericProjection = permissionService.getChannelsForSpoc(createdBy, categoryId);
			stopWatch.stop();
			stopWatch.start("AnnouncementMapper");
			response = AnnouncementMapper.toCommonDtoForSpoc(genericProjection);
			stopWatch.stop();
		}

		stopWatch.prettyPrint();

		return new ResponseEntity<List<CommonDto>>(response, HttpStatus.OK);
	}

	/**
	 * The edit-form counterpart of getRole, and the last level of the chain: channel ids and
	 * createdBy come in the body.
	 */
	@PostMapping(path = "/permission/role")
	@ApiOperation(value = "Get role for given channel ids and created by", response = CommonDto.class, responseContainer = "list", code = 200)
	public ResponseEntity<List<CommonDto>> getRoleForEdit(@RequestBody PermissionRequestDto request) {

		final StopWatch stopWatch = StopWatch.newStopWatch(String.format("Getting RoleForEdit"));
		stopWatch.start(String.format("verify getRoleForEdit"));

		// The request is checked before its fields are read.
		verifyPermission(request, announcementService);

		stopWatch.stop();

		List<Long> channelId = request.getIds();
		String createdBy = request.getCreatedBy();

		stopWatch.start("service call getUserRole");

		// createdBy's role picks the branch below.
		String role = announcementService.getUserRole(createdBy);

		stopWatch.stop();
		List<CommonDto> response = new ArrayList<>();

		if (role.equals(Role.ADMIN)) {
			stopWatch.start("service call getChannelsById");
			List<Channel> channels = permissionService.getChannelsById(channelId);
			stopWatch.stop();
			stopWatch.start("RoleMapper");
			response = RoleMapper.toRoleDto(channels);
			stopWatch.stop();
		} else if (role.equals(Role.SPOC)) {
			stopWatch.start("service call getRolesForSpoc");
			// For SPOC, roles are queried with createdBy and the channel ids.
			List<GenericProjection> genericProjection = permissionService.getRolesForSpoc(createdBy, channelId);
			stopWatch.stop();
			stopWatch.start("AnnouncementMapper");
			response = AnnouncementMapper.toCommonDtoForSpoc(genericProjection);
			stopWatch.stop();
		}

		stopWatch.prettyPrint();

		// A role outside ADMIN and SPOC reaches this line with the empty list and status 200.
		return new ResponseEntity<List<CommonDto>>(response, HttpStatus.OK);
	}

}

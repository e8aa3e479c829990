package com.mitebex.apex.component.scheduling;

import com.mitebex.apex.model.Team;
import com.mitebex.apex.services.view.TeamService;

import java.util.Date;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;

/**
 * Rotates every team whose calendar-based rotation is due at the time the job runs.
 */
@DisallowConcurrentExecution
public class CalendarBasedRotationJob implements Job {
	private TeamService teamService;

	public void setTeamService(TeamService teamService) {
		this.teamService = teamService;
	}

	@Override
	public void execute(JobExecutionContext context) {
		// Quartz never runs two instances of this job at once. Teams are rotated one by one, so a
		// rotation that throws stops the rest of this run.
		for (Team team : teamService.getRotationTeams(new Date())) {
			teamService.rotateTeam(team.getId());
		}
	}
}

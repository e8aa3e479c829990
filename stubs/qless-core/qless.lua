-- Stand-in for the qless-core Lua script that com.quabelor.qless.lua.LuaScript loads as
-- /qless-core/qless.lua: a small replacement written from what the Java callers send and parse,
-- holding only the commands they send. It keeps the queues in Redis under "ql:" keys.
-- ARGV: command, current time (epoch seconds), then the command's own arguments. KEYS are unused.
-- Job, queue, worker and tracking replies are JSON text; job id lists are plain Redis lists.

local cmd, now = ARGV[1], tonumber(ARGV[2])
local args = {}
for i = 3, #ARGV do args[#args + 1] = ARGV[i] end

local Q = {}
local defaults = { application = 'qless', ['grace-period'] = 10, ['stats-history'] = 30,
  ['jobs-history'] = 604800, heartbeat = 60, ['jobs-history-count'] = 50000, ['histogram-history'] = 7 }

local function fail(msg) error('qless: ' .. msg) end
local function jkey(jid) return 'ql:j:' .. jid end
local function qkey(queue, kind) return 'ql:q:' .. queue .. '-' .. kind end
local function wkey(worker) return 'ql:w:' .. worker .. ':jobs' end
local function config(key) return redis.call('hget', 'ql:config', key) or defaults[key] end
local function number(value, what)
  local n = tonumber(value)
  if not n then fail(what .. ' must be a number, not ' .. tostring(value)) end
  return n
end
-- Name/value pairs after the fixed arguments, e.g. "priority", "20", "tags", "[]".
local function options(list)
  local o = {}
  for i = 1, #list, 2 do o[list[i]] = list[i + 1] end
  return o
end
local function last(offset, count) if count < 0 then return -1 end return offset + count - 1 end

-- Statistics per queue and day: wait (put to pop) and run (pop to complete) times, and counters.
local function statkey(queue, t) return 'ql:s:' .. (t - t % 86400) .. ':' .. queue end
local function count_stat(queue, field)
  local key = statkey(queue, now)
  redis.call('hincrby', key, field, 1)
  redis.call('expire', key, number(config('stats-history'), 'stats-history') * 86400)
end
local function time_stat(queue, kind, seconds)
  local key = statkey(queue, now)
  redis.call('hincrbyfloat', key, kind .. ':sum', seconds)
  redis.call('hincrbyfloat', key, kind .. ':sumsq', seconds * seconds)
  redis.call('hincrby', key, kind .. ':h' .. math.min(math.floor(seconds), 59), 1)
  count_stat(queue, kind .. ':count')
end

local function index_tags(jid, tags, add)
  for _, tag in ipairs(tags) do
    if add then
      if redis.call('zadd', 'ql:t:' .. tag, now, jid) == 1 then redis.call('zincrby', 'ql:tags', 1, tag) end
    elseif redis.call('zrem', 'ql:t:' .. tag, jid) == 1 then
      if tonumber(redis.call('zincrby', 'ql:tags', -1, tag)) <= 0 then redis.call('zrem', 'ql:tags', tag) end
    end
  end
end
-- The old tag list without the given tags, then (when adding) the given tags once each.
local function merge_tags(old, given, add)
  local given_set, tags = {}, {}
  for _, tag in ipairs(given) do given_set[tag] = true end
  for _, tag in ipairs(old) do if not given_set[tag] then tags[#tags + 1] = tag end end
  if add then
    for _, tag in ipairs(given) do
      if given_set[tag] then tags[#tags + 1] = tag; given_set[tag] = false end
    end
  end
  return tags
end

local function job_table(jid)
  local r = redis.call('hmget', jkey(jid), 'jid', 'klass', 'state', 'queue', 'worker', 'priority', 'expires',
    'retries', 'remaining', 'data', 'tags', 'history', 'failure')
  if not r[1] then return nil end
  return { jid = r[1], klass = r[2], state = r[3], queue = r[4], worker = r[5], priority = tonumber(r[6]),
    expires = tonumber(r[7]), retries = tonumber(r[8]), remaining = tonumber(r[9]), data = r[10],
    tags = cjson.decode(r[11]), history = cjson.decode(r[12]), failure = cjson.decode(r[13]),
    tracked = redis.call('zscore', 'ql:tracked', jid) ~= false,
    dependents = redis.call('smembers', jkey(jid) .. '-dependents'),
    dependencies = redis.call('smembers', jkey(jid) .. '-dependencies') }
end

local function recur_table(jid)
  local h = redis.call('hgetall', 'ql:r:' .. jid)
  if #h == 0 then return nil end
  local r = {}
  for i = 1, #h, 2 do r[h[i]] = h[i + 1] end
  return { jid = r.jid, klass = r.klass, queue = r.queue, state = 'recur', data = r.data,
    priority = tonumber(r.priority), tags = cjson.decode(r.tags), retries = tonumber(r.retries),
    interval = tonumber(r.interval), count = tonumber(r.count), backlog = tonumber(r.backlog) }
end

-- Higher priority first, then the earlier arrival.
local function to_work(jid, queue)
  local priority = tonumber(redis.call('hget', jkey(jid), 'priority'))
  redis.call('zadd', qkey(queue, 'work'), now / 1e10 - priority, jid)
  redis.call('hset', jkey(jid), 'state', 'waiting')
end

-- Places a job in a queue: waiting, scheduled (delay > 0) or depends (open dependencies).
local function enqueue(jid, queue, delay)
  local state = 'waiting'
  if redis.call('scard', jkey(jid) .. '-dependencies') > 0 then
    state = 'depends'
    redis.call('zadd', qkey(queue, 'depends'), now, jid)
  elseif delay > 0 then
    state = 'scheduled'
    redis.call('zadd', qkey(queue, 'scheduled'), now + delay, jid)
  else
    redis.call('zadd', qkey(queue, 'work'), now / 1e10 - tonumber(redis.call('hget', jkey(jid), 'priority')), jid)
  end
  redis.call('hmset', jkey(jid), 'state', state, 'queue', queue, 'worker', '', 'expires', 0)
  redis.call('zadd', 'ql:queues', 'NX', now, queue)
  return state
end

local function add_dependencies(jid, depends)
  for _, d in ipairs(depends) do
    local state = redis.call('hget', jkey(d), 'state')
    if state and state ~= 'complete' then
      redis.call('sadd', jkey(jid) .. '-dependencies', d)
      redis.call('sadd', jkey(d) .. '-dependents', jid)
    end
  end
end

local function add_history(jid, queue)
  local h = cjson.decode(redis.call('hget', jkey(jid), 'history'))
  h[#h + 1] = { q = queue, put = now }
  redis.call('hset', jkey(jid), 'history', cjson.encode(h))
end

local function create(jid, klass, data, priority, tags, retries)
  redis.call('hmset', jkey(jid), 'jid', jid, 'klass', klass, 'data', data, 'priority', priority,
    'tags', cjson.encode(tags), 'retries', retries, 'remaining', retries, 'failure', '{}')
  if not redis.call('hget', jkey(jid), 'history') then redis.call('hset', jkey(jid), 'history', '[]') end
  index_tags(jid, tags, true)
end

local function lose_lock(jid, worker)
  redis.call('publish', 'ql:w:' .. worker, cjson.encode({ event = 'lock_lost', jid = jid, worker = worker }))
end

local function unlock(jid)
  local r = redis.call('hmget', jkey(jid), 'queue', 'worker')
  if r[1] then redis.call('zrem', qkey(r[1], 'locks'), jid) end
  if r[2] and r[2] ~= '' then redis.call('zrem', wkey(r[2]), jid) end
end

-- Takes a job out of every queue set, the completed set and its failure group.
local function detach(jid)
  local r = redis.call('hmget', jkey(jid), 'queue', 'worker', 'state', 'failure')
  if not r[1] then return nil end
  unlock(jid)
  for _, kind in ipairs({ 'work', 'scheduled', 'depends' }) do redis.call('zrem', qkey(r[1], kind), jid) end
  redis.call('zrem', 'ql:completed', jid)
  if r[3] == 'failed' then
    local group = cjson.decode(r[4]).group
    redis.call('lrem', 'ql:f:' .. group, 0, jid)
    if redis.call('llen', 'ql:f:' .. group) == 0 then redis.call('srem', 'ql:failures', group) end
  end
  return r[1], r[2], r[3]
end

-- Deletes a job. A tracked job stays in the tracked set, where it shows as expired.
local function forget(jid)
  detach(jid)
  index_tags(jid, cjson.decode(redis.call('hget', jkey(jid), 'tags') or '[]'), false)
  for _, d in ipairs(redis.call('smembers', jkey(jid) .. '-dependencies')) do
    redis.call('srem', jkey(d) .. '-dependents', jid)
  end
  for _, d in ipairs(redis.call('smembers', jkey(jid) .. '-dependents')) do
    redis.call('srem', jkey(d) .. '-dependencies', jid)
  end
  redis.call('del', jkey(jid), jkey(jid) .. '-dependents', jkey(jid) .. '-dependencies')
end

local function fail_job(jid, worker, group, message)
  local queue = redis.call('hget', jkey(jid), 'queue')
  unlock(jid)
  redis.call('hmset', jkey(jid), 'state', 'failed', 'worker', '', 'expires', 0,
    'failure', cjson.encode({ group = group, message = message, when = now, worker = worker }))
  redis.call('sadd', 'ql:failures', group)
  redis.call('lpush', 'ql:f:' .. group, jid)
  count_stat(queue, 'failures')
  count_stat(queue, 'failed')
end

-- The job must be running for this worker (and in this queue, when given); returns its queue.
local function held(what, jid, worker, queue)
  local r = redis.call('hmget', jkey(jid), 'state', 'worker', 'queue')
  if not r[1] then fail(what .. ': job ' .. jid .. ' does not exist') end
  if r[1] ~= 'running' or r[2] ~= worker then fail(what .. ': job ' .. jid .. ' is not running for worker ' .. worker) end
  if queue and r[3] ~= queue then fail(what .. ': job ' .. jid .. ' is in queue ' .. r[3] .. ', not ' .. queue) end
  return r[3]
end

-- Spawns the due instances of a recurring job ("<jid>-<count>"); backlog > 0 caps how many.
local function spawn(rid, queue)
  local r = recur_table(rid)
  local at = tonumber(redis.call('zscore', qkey(queue, 'recur'), rid))
  local due = math.floor((now - at) / r.interval) + 1
  if r.backlog > 0 and due > r.backlog then
    at = at + (due - r.backlog) * r.interval
    due = r.backlog
  end
  for i = 1, due do
    local jid = rid .. '-' .. (r.count + i)
    create(jid, r.klass, r.data, r.priority, r.tags, r.retries)
    add_history(jid, queue)
    enqueue(jid, queue, 0)
  end
  redis.call('hset', 'ql:r:' .. rid, 'count', r.count + due)
  redis.call('zadd', qkey(queue, 'recur'), at + due * r.interval, rid)
end

-- Due scheduled jobs become waiting; due recurring jobs spawn.
local function promote(queue)
  for _, jid in ipairs(redis.call('zrangebyscore', qkey(queue, 'scheduled'), '-inf', now)) do
    redis.call('zrem', qkey(queue, 'scheduled'), jid)
    to_work(jid, queue)
  end
  for _, rid in ipairs(redis.call('zrangebyscore', qkey(queue, 'recur'), '-inf', now)) do spawn(rid, queue) end
end

local function queue_counts(queue)
  local locks = qkey(queue, 'locks')
  return { name = queue, paused = redis.call('sismember', 'ql:paused_queues', queue) == 1,
    waiting = redis.call('zcard', qkey(queue, 'work')), running = redis.call('zcount', locks, '(' .. now, '+inf'),
    stalled = redis.call('zcount', locks, '-inf', now), scheduled = redis.call('zcard', qkey(queue, 'scheduled')),
    depends = redis.call('zcard', qkey(queue, 'depends')), recurring = redis.call('zcard', qkey(queue, 'recur')) }
end

Q['config.get'] = function(key)
  if key then return config(key) end
  local all = {}
  for k, v in pairs(defaults) do all[k] = v end
  local h = redis.call('hgetall', 'ql:config')
  for i = 1, #h, 2 do all[h[i]] = h[i + 1] end
  return cjson.encode(all)
end

Q['config.set'] = function(key, value)
  redis.call('hset', 'ql:config', key, value)
end

Q.put = function(worker, queue, jid, klass, data, delay, ...)
  local o = options({ ... })
  delay = number(delay, 'delay')
  local priority, retries = number(o.priority or 0, 'priority'), number(o.retries or 5, 'retries')
  local _, old_worker, old_state = detach(jid)
  if old_state then
    if old_state == 'running' and old_worker ~= worker then lose_lock(jid, old_worker) end
    index_tags(jid, cjson.decode(redis.call('hget', jkey(jid), 'tags')), false)
    for _, d in ipairs(redis.call('smembers', jkey(jid) .. '-dependencies')) do
      redis.call('srem', jkey(d) .. '-dependents', jid)
    end
    redis.call('del', jkey(jid) .. '-dependencies')
  end
  create(jid, klass, data, priority, cjson.decode(o.tags or '[]'), retries)
  add_dependencies(jid, cjson.decode(o.depends or '[]'))
  add_history(jid, queue)
  enqueue(jid, queue, delay)
  return jid
end

Q.pop = function(queue, worker, count)
  count = number(count, 'count')
  if redis.call('sismember', 'ql:paused_queues', queue) == 1 then return '[]' end
  redis.call('zadd', 'ql:workers', now, worker)
  local jids = {}
  -- Jobs whose lock expired go to this worker first, each with one retry less.
  for _, jid in ipairs(redis.call('zrangebyscore', qkey(queue, 'locks'), '-inf', now, 'LIMIT', 0, count)) do
    local r = redis.call('hmget', jkey(jid), 'worker', 'remaining')
    unlock(jid)
    if r[1] ~= worker then lose_lock(jid, r[1]) end
    if tonumber(r[2]) <= 0 then
      fail_job(jid, r[1], 'failed-retries-' .. queue, 'Job exhausted retries in queue "' .. queue .. '"')
    else
      redis.call('hset', jkey(jid), 'remaining', tonumber(r[2]) - 1)
      jids[#jids + 1] = jid
    end
  end
  promote(queue)
  if count > #jids then
    for _, jid in ipairs(redis.call('zrange', qkey(queue, 'work'), 0, count - #jids - 1)) do
      redis.call('zrem', qkey(queue, 'work'), jid)
      jids[#jids + 1] = jid
    end
  end
  local expires = now + number(config('heartbeat'), 'heartbeat')
  local out = {}
  for _, jid in ipairs(jids) do
    local h = cjson.decode(redis.call('hget', jkey(jid), 'history'))
    if not h[#h].popped then time_stat(queue, 'wait', now - h[#h].put) end
    h[#h].popped, h[#h].worker = now, worker
    redis.call('hmset', jkey(jid), 'state', 'running', 'worker', worker, 'expires', expires, 'history', cjson.encode(h))
    redis.call('zadd', qkey(queue, 'locks'), expires, jid)
    redis.call('zadd', wkey(worker), expires, jid)
    out[#out + 1] = job_table(jid)
  end
  if #out == 0 then return '[]' end
  return cjson.encode(out)
end

Q.peek = function(queue, count)
  count = number(count, 'count')
  promote(queue)
  local out = {}
  local stalled = redis.call('zrangebyscore', qkey(queue, 'locks'), '-inf', now, 'LIMIT', 0, count)
  local waiting = redis.call('zrange', qkey(queue, 'work'), 0, count - #stalled - 1)
  for _, list in ipairs({ stalled, waiting }) do
    for _, jid in ipairs(list) do out[#out + 1] = job_table(jid) end
  end
  if #out == 0 then return '[]' end
  return cjson.encode(out)
end

Q.heartbeat = function(jid, worker, data)
  local queue = held('heartbeat', jid, worker)
  local expires = now + number(config('heartbeat'), 'heartbeat')
  redis.call('hset', jkey(jid), 'expires', expires)
  if data then redis.call('hset', jkey(jid), 'data', data) end
  redis.call('zadd', qkey(queue, 'locks'), expires, jid)
  redis.call('zadd', wkey(worker), expires, jid)
  redis.call('zadd', 'ql:workers', now, worker)
  return expires
end

Q.complete = function(jid, worker, queue, data, ...)
  local o = options({ ... })
  held('complete', jid, worker, queue)
  local h = cjson.decode(redis.call('hget', jkey(jid), 'history'))
  time_stat(queue, 'run', now - (h[#h].popped or now))
  unlock(jid)
  redis.call('hmset', jkey(jid), 'data', data, 'worker', '', 'expires', 0)
  if o.next then
    add_dependencies(jid, cjson.decode(o.depends or '[]'))
    add_history(jid, o.next)
    return enqueue(jid, o.next, number(o.delay or 0, 'delay'))
  end
  redis.call('hset', jkey(jid), 'state', 'complete')
  redis.call('zadd', 'ql:completed', now, jid)
  for _, d in ipairs(redis.call('smembers', jkey(jid) .. '-dependents')) do
    redis.call('srem', jkey(d) .. '-dependencies', jid)
    local r = redis.call('hmget', jkey(d), 'state', 'queue')
    if r[1] == 'depends' and redis.call('scard', jkey(d) .. '-dependencies') == 0 then
      redis.call('zrem', qkey(r[2], 'depends'), d)
      to_work(d, r[2])
    end
  end
  redis.call('del', jkey(jid) .. '-dependents')
  -- Completed jobs are kept for jobs-history seconds, and at most jobs-history-count of them.
  for _, old in ipairs(redis.call('zrangebyscore', 'ql:completed', '-inf', now - number(config('jobs-history'), 'jobs-history'))) do
    forget(old)
  end
  local over = redis.call('zcard', 'ql:completed') - number(config('jobs-history-count'), 'jobs-history-count')
  if over > 0 then
    for _, old in ipairs(redis.call('zrange', 'ql:completed', 0, over - 1)) do forget(old) end
  end
  return 'complete'
end

Q.fail = function(jid, worker, group, message, data)
  held('fail', jid, worker)
  if data then redis.call('hset', jkey(jid), 'data', data) end
  fail_job(jid, worker, group, message)
  return jid
end

-- Puts a running job back in its queue with one retry less; with none left the job fails.
Q.retry = function(jid, queue, worker, delay, group, message)
  held('retry', jid, worker, queue)
  delay = number(delay, 'delay')
  count_stat(queue, 'retries')
  local remaining = tonumber(redis.call('hget', jkey(jid), 'remaining')) - 1
  if remaining < 0 then
    fail_job(jid, worker, group or ('failed-retries-' .. queue), message or ('Job exhausted retries in queue "' .. queue .. '"'))
    return remaining
  end
  unlock(jid)
  redis.call('hset', jkey(jid), 'remaining', remaining)
  if group then
    redis.call('hset', jkey(jid), 'failure', cjson.encode({ group = group, message = message, when = now, worker = worker }))
    count_stat(queue, 'failures')
  end
  enqueue(jid, queue, delay)
  return remaining
end

-- Expires the locks of running jobs at once and tells their workers.
Q.timeout = function(...)
  for _, jid in ipairs({ ... }) do
    local r = redis.call('hmget', jkey(jid), 'state', 'worker', 'queue')
    if r[1] == 'running' then
      redis.call('hset', jkey(jid), 'expires', 0)
      redis.call('zadd', qkey(r[3], 'locks'), 0, jid)
      redis.call('zadd', wkey(r[2]), 0, jid)
      lose_lock(jid, r[2])
    end
  end
end

Q.cancel = function(...)
  local jids, canceling, out = { ... }, {}, {}
  for _, jid in ipairs(jids) do canceling[jid] = true end
  for _, jid in ipairs(jids) do
    for _, d in ipairs(redis.call('smembers', jkey(jid) .. '-dependents')) do
      if not canceling[d] then fail('cancel: job ' .. d .. ' depends on ' .. jid) end
    end
  end
  for _, jid in ipairs(jids) do
    if redis.call('exists', jkey(jid)) == 1 then
      forget(jid)
      out[#out + 1] = jid
    end
  end
  return out
end

Q.jobs = function(kind, ...)
  local a = { ... }
  if kind == 'complete' then
    local offset, count = number(a[1], 'offset'), number(a[2], 'count')
    if count == 0 then return {} end
    return redis.call('zrevrange', 'ql:completed', offset, last(offset, count))
  end
  local queue, offset, count = a[1], number(a[2], 'offset'), number(a[3], 'count')
  if count == 0 then return {} end
  if kind == 'running' then
    return redis.call('zrangebyscore', qkey(queue, 'locks'), '(' .. now, '+inf', 'LIMIT', offset, count)
  elseif kind == 'stalled' then
    return redis.call('zrangebyscore', qkey(queue, 'locks'), '-inf', now, 'LIMIT', offset, count)
  elseif kind == 'scheduled' or kind == 'depends' or kind == 'recurring' then
    return redis.call('zrange', qkey(queue, kind == 'recurring' and 'recur' or kind), offset, last(offset, count))
  end
  fail('jobs: unknown kind ' .. tostring(kind))
end

Q.pause = function(...)
  for _, queue in ipairs({ ... }) do redis.call('sadd', 'ql:paused_queues', queue) end
end

Q.unpause = function(...)
  for _, queue in ipairs({ ... }) do redis.call('srem', 'ql:paused_queues', queue) end
end

Q.queues = function(queue)
  if queue then return cjson.encode(queue_counts(queue)) end
  local out = {}
  for _, q in ipairs(redis.call('zrange', 'ql:queues', 0, -1)) do out[#out + 1] = queue_counts(q) end
  if #out == 0 then return '[]' end
  return cjson.encode(out)
end

Q.stats = function(queue, date)
  local h = redis.call('hgetall', statkey(queue, number(date, 'date')))
  local s = {}
  for i = 1, #h, 2 do s[h[i]] = tonumber(h[i + 1]) end
  local function summary(kind)
    local n, histogram, mean, std = s[kind .. ':count'] or 0, {}, 0, 0
    for b = 0, 59 do histogram[b + 1] = s[kind .. ':h' .. b] or 0 end
    if n > 0 then mean = s[kind .. ':sum'] / n end
    if n > 1 then std = math.sqrt(math.max(0, (s[kind .. ':sumsq'] - n * mean * mean) / (n - 1))) end
    return { count = n, mean = mean, std = std, histogram = histogram }
  end
  return cjson.encode({ run = summary('run'), wait = summary('wait'), failures = s.failures or 0,
    retries = s.retries or 0, failed = s.failed or 0 })
end

Q.priority = function(jid, priority)
  priority = number(priority, 'priority')
  local queue = redis.call('hget', jkey(jid), 'queue')
  if not queue then fail('priority: job ' .. jid .. ' does not exist') end
  redis.call('hset', jkey(jid), 'priority', priority)
  if redis.call('zscore', qkey(queue, 'work'), jid) then to_work(jid, queue) end
  return priority
end

Q.tag = function(sub, ...)
  local a = { ... }
  if sub == 'add' or sub == 'remove' then
    local jid = table.remove(a, 1)
    local raw = redis.call('hget', jkey(jid), 'tags')
    if not raw then fail('tag: job ' .. jid .. ' does not exist') end
    local tags = merge_tags(cjson.decode(raw), a, sub == 'add')
    index_tags(jid, a, sub == 'add')
    redis.call('hset', jkey(jid), 'tags', cjson.encode(tags))
    return cjson.encode(tags)
  elseif sub == 'get' then
    local offset, count = number(a[2], 'offset'), number(a[3], 'count')
    return cjson.encode({ total = redis.call('zcard', 'ql:t:' .. a[1]),
      jobs = redis.call('zrange', 'ql:t:' .. a[1], offset, last(offset, count)) })
  elseif sub == 'top' then
    local offset, count = number(a[1], 'offset'), number(a[2], 'count')
    return cjson.encode(redis.call('zrevrange', 'ql:tags', offset, last(offset, count)))
  end
  fail('tag: unknown subcommand ' .. tostring(sub))
end

Q.track = function(sub, jid)
  if sub == 'track' then
    if redis.call('exists', jkey(jid)) == 0 then fail('track: job ' .. jid .. ' does not exist') end
    return redis.call('zadd', 'ql:tracked', now, jid)
  elseif sub == 'untrack' then
    return redis.call('zrem', 'ql:tracked', jid)
  elseif sub then
    fail('track: unknown subcommand ' .. sub)
  end
  local jobs, expired = {}, {}
  for _, j in ipairs(redis.call('zrange', 'ql:tracked', 0, -1)) do
    if redis.call('exists', jkey(j)) == 1 then jobs[#jobs + 1] = j else expired[#expired + 1] = j end
  end
  return cjson.encode({ jobs = jobs, expired = expired })
end

Q.depends = function(jid, sub, ...)
  local r = redis.call('hmget', jkey(jid), 'state', 'queue')
  if not r[1] then fail('depends: job ' .. jid .. ' does not exist') end
  local key = jkey(jid) .. '-dependencies'
  if sub == 'on' then
    if r[1] ~= 'waiting' and r[1] ~= 'scheduled' and r[1] ~= 'depends' then
      fail('depends: job ' .. jid .. ' is ' .. r[1])
    end
    add_dependencies(jid, { ... })
    if r[1] ~= 'depends' and redis.call('scard', key) > 0 then
      redis.call('zrem', qkey(r[2], 'work'), jid)
      redis.call('zrem', qkey(r[2], 'scheduled'), jid)
      redis.call('zadd', qkey(r[2], 'depends'), now, jid)
      redis.call('hset', jkey(jid), 'state', 'depends')
    end
  elseif sub == 'off' then
    local ids = { ... }
    if ids[1] == 'all' then ids = redis.call('smembers', key) end
    for _, d in ipairs(ids) do
      redis.call('srem', key, d)
      redis.call('srem', jkey(d) .. '-dependents', jid)
    end
    if r[1] == 'depends' and redis.call('scard', key) == 0 then
      redis.call('zrem', qkey(r[2], 'depends'), jid)
      to_work(jid, r[2])
    end
  else
    fail('depends: unknown subcommand ' .. tostring(sub))
  end
  return true
end

-- A recurring job "interval" seconds apart, the first one "offset" seconds from now.
Q.recur = function(queue, jid, klass, data, spec, interval, offset, ...)
  if spec ~= 'interval' then fail('recur: unknown schedule ' .. tostring(spec)) end
  interval, offset = number(interval, 'interval'), number(offset, 'offset')
  if interval <= 0 then fail('recur: interval must be > 0') end
  local o = options({ ... })
  local old = redis.call('hget', 'ql:r:' .. jid, 'queue')
  if old then redis.call('zrem', qkey(old, 'recur'), jid) end
  redis.call('hmset', 'ql:r:' .. jid, 'jid', jid, 'klass', klass, 'data', data, 'queue', queue,
    'priority', number(o.priority or 0, 'priority'), 'tags', cjson.encode(cjson.decode(o.tags or '[]')),
    'retries', number(o.retries or 5, 'retries'), 'backlog', number(o.backlog or 0, 'backlog'),
    'interval', interval, 'count', 0)
  redis.call('zadd', qkey(queue, 'recur'), now + offset, jid)
  redis.call('zadd', 'ql:queues', 'NX', now, queue)
  return jid
end

Q['recur.update'] = function(jid, ...)
  local key = 'ql:r:' .. jid
  local queue = redis.call('hget', key, 'queue')
  if not queue then fail('recur.update: no recurring job ' .. jid) end
  for field, value in pairs(options({ ... })) do
    if field == 'queue' then
      local at = redis.call('zscore', qkey(queue, 'recur'), jid)
      redis.call('zrem', qkey(queue, 'recur'), jid)
      redis.call('zadd', qkey(value, 'recur'), at, jid)
      redis.call('zadd', 'ql:queues', 'NX', now, value)
    elseif field == 'interval' or field == 'retries' or field == 'priority' or field == 'backlog' then
      if field == 'interval' and number(value, field) <= 0 then fail('recur.update: interval must be > 0') end
      number(value, field)
    elseif field ~= 'klass' and field ~= 'data' then
      fail('recur.update: unknown field ' .. field)
    end
    redis.call('hset', key, field, value)
  end
  return true
end

local function recur_tags(jid, tags, add)
  local raw = redis.call('hget', 'ql:r:' .. jid, 'tags')
  if not raw then fail('recur tags: no recurring job ' .. jid) end
  local merged = cjson.encode(merge_tags(cjson.decode(raw), tags, add))
  redis.call('hset', 'ql:r:' .. jid, 'tags', merged)
  return merged
end
Q['recur.tag'] = function(jid, ...) return recur_tags(jid, { ... }, true) end
Q['recur.untag'] = function(jid, ...) return recur_tags(jid, { ... }, false) end

Q.unrecur = function(jid)
  local queue = redis.call('hget', 'ql:r:' .. jid, 'queue')
  if queue then redis.call('zrem', qkey(queue, 'recur'), jid) end
  return redis.call('del', 'ql:r:' .. jid)
end

Q.failed = function(group, offset, count)
  if not group then
    local out = {}
    for _, g in ipairs(redis.call('smembers', 'ql:failures')) do out[g] = redis.call('llen', 'ql:f:' .. g) end
    return cjson.encode(out)
  end
  offset, count = number(offset or 0, 'offset'), number(count or 25, 'count')
  return cjson.encode({ total = redis.call('llen', 'ql:f:' .. group),
    jobs = redis.call('lrange', 'ql:f:' .. group, offset, last(offset, count)) })
end

Q.get = function(jid)
  local job = job_table(jid) or recur_table(jid)
  if job then return cjson.encode(job) end
end

Q.multiget = function(...)
  local out = {}
  for _, jid in ipairs({ ... }) do out[#out + 1] = job_table(jid) or recur_table(jid) end
  if #out == 0 then return '[]' end
  return cjson.encode(out)
end

Q.workers = function(name)
  if name then
    return cjson.encode({ jobs = redis.call('zrangebyscore', wkey(name), '(' .. now, '+inf'),
      stalled = redis.call('zrangebyscore', wkey(name), '-inf', now) })
  end
  local out = {}
  for _, w in ipairs(redis.call('zrevrange', 'ql:workers', 0, -1)) do
    out[#out + 1] = { name = w, jobs = redis.call('zcount', wkey(w), '(' .. now, '+inf'),
      stalled = redis.call('zcount', wkey(w), '-inf', now) }
  end
  if #out == 0 then return '[]' end
  return cjson.encode(out)
end

Q['worker.deregister'] = function(...)
  for _, worker in ipairs({ ... }) do
    redis.call('zrem', 'ql:workers', worker)
    redis.call('del', wkey(worker))
  end
end

local command = Q[cmd]
if not command then fail('unknown command ' .. tostring(cmd)) end
return command(unpack(args))

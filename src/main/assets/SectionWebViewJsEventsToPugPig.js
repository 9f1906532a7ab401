// Injected by the reader into section pages: reports how far the section page is scrolled
// (pugpig://onSectionScroll/<scrollable height>/<scroll position>) and which of its links is
// clicked (pugpig://onClick/<index of the link, from 0>).
(function () {
  if (window.pugpigSectionEvents) return;
  window.pugpigSectionEvents = true;

  function send(command) {
    window.location.href = 'pugpig://' + command;
  }

  var timer = null;
  window.addEventListener('scroll', function () {
    clearTimeout(timer);
    timer = setTimeout(function () {
      var maxY = Math.max(0, document.body.scrollHeight - window.innerHeight);
      send('onSectionScroll/' + Math.round(maxY) + '/' + Math.round(window.pageYOffset));
    }, 250);
  });

  var links = document.querySelectorAll('a[href]:not([href^="pugpig:"])');
  for (var i = 0; i < links.length; i++) {
    links[i].addEventListener('click', (function (index) {
      return function () { send('onClick/' + index); };
    })(i));
  }
})();
